package com.renvotor.sfs.renvotor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The school's information, as dashboard cached it. */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("ah_firebase", MODE_PRIVATE);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(sp.getString("SchoolName", null)
                + "\n\n" + sp.getString("AboutSchool", null)
                + "\n\n" + sp.getString("Distt", null) + ", " + sp.getString("State", null) + " - " + sp.getString("PinCode", null)
                + "\nMobile: " + sp.getString("MobileNo", null)
                + "\nPhone: " + sp.getString("PhoneNo", null)
                + "\nEmail: " + sp.getString("EmailID", null)
                + "\nWebsite: " + sp.getString("Website", null));
        setContentView(text);
    }
}
