package com.renvotor.sfs.renvotor;

import android.content.SharedPreferences;

/** The student's bus stop, as dashboard cached it. */
public class MyStop extends InfoScreen {
    @Override
    protected String text(SharedPreferences sp) {
        return "Your stop: " + sp.getString("studentLat", null) + ", " + sp.getString("studentLong", null);
    }
}
