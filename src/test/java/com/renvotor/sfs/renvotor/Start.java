/*
 * A manual runner. It signs in with the system property id, or an empty ID when it is unset, and
 * waits until dashboard is started or a toast appears. On a toast it prints it and stops.
 * Otherwise it builds dashboard from Login's intent, lets three seconds of background loads run,
 * and prints the title, subtitle, tiles, visible drawer items and any dialog still showing.
 */
package com.renvotor.sfs.renvotor;

import static com.renvotor.sfs.renvotor.App.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its users do, here: Login, the launcher, signs in with -Did=STUDENT_ID against the
 * server replacement, then this prints what the dashboard shows. Surefire runs it only when named:
 * mvn -B -q test -Dtest=Start -Did=1001
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Login login = typeId(System.getProperty("id", ""));
        // Either outcome ends the wait, and an empty ID toasts at once.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        if (shadowOf(login).peekNextStartedActivity() == null) {
            System.out.println("Login: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        dashboard d = Robolectric.buildActivity(dashboard.class, started(login)).setup().get();
        long until = System.currentTimeMillis() + 3000;
        // waitFor idles the main looper while the time passes, so server replies are handled
        // during these three seconds, which a plain sleep would not do.
        waitFor(() -> System.currentTimeMillis() > until);
        System.out.println("Title: " + d.getSupportActionBar().getTitle() + "\nSubtitle: " + d.getSupportActionBar().getSubtitle());
        GridView grid = d.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) System.out.println("Tile: " + grid.getAdapter().getItem(i));
        Menu menu = drawer(d);
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so the output lists only what a user could tap.
            if (menu.getItem(i).isVisible()) System.out.println("Drawer: " + menu.getItem(i).getTitle());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so only one still on screen is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }
}
