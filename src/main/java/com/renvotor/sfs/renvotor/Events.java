package com.renvotor.sfs.renvotor;

import android.support.v7.app.AppCompatActivity;

/** The events calendar, opened from dashboard; it shows its title. */
public class Events extends AppCompatActivity {
}
