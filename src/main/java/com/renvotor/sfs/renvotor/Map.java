package com.renvotor.sfs.renvotor;

import android.content.SharedPreferences;

/** The bus's latest fix on the active route, as dashboard cached it, beside the student's stop. */
public class Map extends InfoScreen {
    @Override
    protected String text(SharedPreferences sp) {
        return "Route: " + sp.getString("activeroute_name", null) + " (" + sp.getString("Pick_Drop", null) + ")"
                + "\nVehicle: " + Config.vkno
                + "\nSpeed: " + Config.speed
                + "\nAddress: " + Config.address
                + "\nLast update: " + Config.lastUpdate
                + "\nBus position: " + sp.getString("firstlat", null) + ", " + sp.getString("firstlong", null)
                + "\nYour stop: " + sp.getString("studentLat", null) + ", " + sp.getString("studentLong", null);
    }
}
