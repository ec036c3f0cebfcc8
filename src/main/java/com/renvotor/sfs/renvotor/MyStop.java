package com.renvotor.sfs.renvotor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The student's bus stop, as dashboard cached it. */
public class MyStop extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("ah_firebase", MODE_PRIVATE);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Your stop: " + sp.getString("studentLat", null) + ", " + sp.getString("studentLong", null));
        setContentView(text);
    }
}
