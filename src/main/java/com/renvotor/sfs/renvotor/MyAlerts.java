package com.renvotor.sfs.renvotor;

import android.support.v7.app.AppCompatActivity;

/** The parent's alerts, opened from dashboard; it shows its title. */
public class MyAlerts extends AppCompatActivity {
}
