package com.renvotor.sfs.renvotor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** A screen that shows, as text, what dashboard cached in "ah_firebase" and Config. */
public abstract class InfoScreen extends AppCompatActivity {
    protected abstract String text(SharedPreferences sp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(text(getSharedPreferences("ah_firebase", MODE_PRIVATE)));
        setContentView(text);
    }
}
