package com.renvotor.sfs.renvotor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** The bus's latest fix on the active route, as dashboard cached it, beside the student's stop. */
public class Map extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("ah_firebase", MODE_PRIVATE);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Route: " + sp.getString("activeroute_name", null) + " (" + sp.getString("Pick_Drop", null) + ")"
                + "\nVehicle: " + Config.vkno
                + "\nSpeed: " + Config.speed
                + "\nAddress: " + Config.address
                + "\nLast update: " + Config.ltt
                + "\nBus position: " + sp.getString("firstlat", null) + ", " + sp.getString("firstlong", null)
                + "\nYour stop: " + sp.getString("studentLat", null) + ", " + sp.getString("studentLong", null));
        setContentView(text);
    }
}
