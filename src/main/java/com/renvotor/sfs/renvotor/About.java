/*
 * Builds the about text from keys cached in "ah_firebase", separated by blank lines and newlines.
 * A key that is missing is read as null, and string concatenation turns it into the word "null" in
 * the text.
 */
package com.renvotor.sfs.renvotor;

import android.content.SharedPreferences;

/** The school's information, as dashboard cached it. */
public class About extends InfoScreen {
    @Override
    protected String text(SharedPreferences sp) {
        return sp.getString("SchoolName", null)
                + "\n\n" + sp.getString("AboutSchool", null)
                + "\n\n" + sp.getString("Distt", null) + ", " + sp.getString("State", null) + " - " + sp.getString("PinCode", null)
                + "\nMobile: " + sp.getString("MobileNo", null)
                + "\nPhone: " + sp.getString("PhoneNo", null)
                + "\nEmail: " + sp.getString("EmailID", null)
                + "\nWebsite: " + sp.getString("Website", null);
    }
}
