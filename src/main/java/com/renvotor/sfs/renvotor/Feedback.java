package com.renvotor.sfs.renvotor;

import android.support.v7.app.AppCompatActivity;

/** The feedback screen, opened from dashboard; it shows its title. */
public class Feedback extends AppCompatActivity {
}
