package com.renvotor.sfs.renvotor;

import android.support.v7.app.AppCompatActivity;

/** The change-password screen, opened from dashboard; it shows its title. */
public class ChangePassword extends AppCompatActivity {
}
