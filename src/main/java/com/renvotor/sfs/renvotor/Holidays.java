package com.renvotor.sfs.renvotor;

import android.support.v7.app.AppCompatActivity;

/** The holiday calendar, opened from dashboard; it shows its title. */
public class Holidays extends AppCompatActivity {
}
