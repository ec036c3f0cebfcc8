package com.renvotor.sfs.renvotor;

import android.support.v7.app.AppCompatActivity;

/** The notice board, opened from dashboard; it shows its title. */
public class Noticeboard extends AppCompatActivity {
}
