/*
 * Robolectric tests that sign in through App's helpers against the school server App starts, then
 * press dashboard's bell, grid tiles and drawer items. They check which screen or intent follows
 * and what it shows. Each test depends on the data served for IDs 1001, 1002 and 2001. Several
 * wait for dashboard's background loads before acting, because the opened screens and menu actions
 * read what those loads cached in "ah_firebase" and Config.
 */
package com.renvotor.sfs.renvotor;

import static com.renvotor.sfs.renvotor.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void theBellListsTheLoadedNotifications() throws Exception {
        // Config's statics outlive a test, so they are nulled first. That way the wait below sees
        // this sign-in's load and not an earlier one.
        Config.notificationsArr_Title = null;
        dashboard d = signIn("1001");
        // This student has three notifications on the server, so a length of 3 marks the load as
        // finished.
        waitFor(() -> Config.notificationsArr_Title != null && Config.notificationsArr_Title.length == 3);
        d.findViewById(R.id.notificationicon).performClick();
        // started returns and consumes the intent the bell fired, and screen builds that activity
        // so its list can be read.
        Activity screen = screen(started(d));
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        // Index 2 is the third row, joined with newlines in the order Notifications builds: title,
        // description, date.
        assertEquals("Fee reminder\nThe third term's fee is due.\n2026-12-15", list.getAdapter().getItem(2));

        // The second half checks the null guard: with no titles loaded, the list is empty.
        Config.notificationsArr_Title = null;
        screen = Robolectric.buildActivity(Notifications.class).setup().get();
        assertEquals(0, ((ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void busTrackingShowsTheRunningRoutesBus() throws Exception {
        dashboard d = signIn("2001");
        // The bus tile's screen shows the cached stop, so the test waits until dashboard has
        // stored it.
        waitFor(() -> prefs().contains("studentLat"));
        ((GridView) d.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // Tile 0 is bus tracking. The expected strings come from both Config and the preferences,
        // so this checks that Map reads both sources.
        assertShows(screen(started(d)), "Rajpur Road (Pick)", "UK07PA1234", "Speed: 31", "Jakhan, Dehradun", "2026-12-16 07:45:00", "30.3452, 78.0613", "30.3398, 78.0571");
    }

    @Test
    public void busTrackingWithNoRouteRunningSaysSo() throws Exception {
        dashboard d = signIn("1002");
        ((GridView) d.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // With no route running, the tile shows this toast and starts nothing. Waiting lets the
        // main looper handle whatever the tap sent off.
        waitFor(() -> "Your Bus Route is Not Currently Active".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void tilesOneToThreeOpenTheirScreens() throws Exception {
        dashboard d = signIn("1002");
        Class<?>[] screens = {Noticeboard.class, Events.class, Holidays.class};
        // Tiles 1 to 3 map to screens[tile - 1]. Because started consumes each intent, the next
        // round sees only its own.
        for (int tile = 1; tile <= 3; tile++) {
            ((GridView) d.findViewById(R.id.grid)).performItemClick(null, tile, tile);
            assertEquals(screens[tile - 1].getName(), started(d).getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheCachedSchoolInfo() throws Exception {
        dashboard d = signIn("1002");
        // About reads cached school keys, so the test waits until "Website" is stored before
        // opening it.
        waitFor(() -> prefs().contains("Website"));
        drawer(d).performIdentifierAction(R.id.nav_about, 0);
        assertShows(screen(started(d)), "Green Valley Public School", "A day school", "Dehradun, Uttarakhand - 248001", "9800000011", "0135-2700011", "office@greenvalley.example", "http://greenvalley.example");
    }

    @Test
    public void myStopIsOfferedToSilverOnlyAndShowsTheStop() throws Exception {
        dashboard d = signIn("2001");
        waitFor(() -> prefs().contains("studentLat"));
        assertTrue(drawer(d).findItem(R.id.nav_stop).isVisible());
        drawer(d).performIdentifierAction(R.id.nav_stop, 0);
        assertShows(screen(started(d)), "30.3398, 78.0571");
        // A fresh sign-in as 1002 hides the stop item that 2001 sees.
        assertFalse(drawer(signIn("1002")).findItem(R.id.nav_stop).isVisible());
    }

    @Test
    public void theOtherDrawerScreensOpen() throws Exception {
        dashboard d = signIn("1002");
        // Parallel arrays: drawer item i must open screens[i].
        int[] items = {R.id.nav_alerts, R.id.nav_feedback, R.id.nav_password};
        Class<?>[] screens = {MyAlerts.class, Feedback.class, ChangePassword.class};
        for (int i = 0; i < items.length; i++) {
            drawer(d).performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), started(d).getComponent().getClassName());
        }
    }

    @Test
    public void supportOffersEmailAndCall() throws Exception {
        dashboard d = signIn("1002");
        waitFor(() -> prefs().contains("Website"));
        drawer(d).performIdentifierAction(R.id.nav_support, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        // The email intent arrives wrapped as the started intent's EXTRA_INTENT, and its subject
        // is assembled from cached school and student fields.
        Intent email = started(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@campus-tracker.example", email.getData().getSchemeSpecificPart());
        assertEquals("Required Technical Support: Green Valley Public School Dehradun Uttarakhand - Student ID 1002 - Calling Number 9811111111",
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        drawer(d).performIdentifierAction(R.id.nav_support, 0);
        // The negative button opens the dialer with the number filled in, without placing a call.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent call = started(d);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01100000000", call.getDataString());
    }

    @Test
    public void userManualOpensTheManual() throws Exception {
        dashboard d = signIn("1002");
        drawer(d).performIdentifierAction(R.id.user_manual, 0);
        Intent view = started(d);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the end of the link is checked, so the scheme in front may vary.
        assertTrue(view.getDataString().endsWith("admin.campus-tracker.example/usermanual.pdf"));
    }

    @Test
    public void logoutClearsTheProfileOnlyOnYes() throws Exception {
        dashboard d = signIn("1002");
        waitFor(() -> prefs().contains("Website"));
        drawer(d).performIdentifierAction(R.id.nav_logout, 0);
        // In this dialog the positive button keeps the profile: SrNo stays and nothing starts.
        // Only the negative button below logs out.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1002", prefs().getString("SrNo", null));
        assertNull(shadowOf(d).getNextStartedActivity());
        drawer(d).performIdentifierAction(R.id.nav_logout, 0);
        assertEquals("Logout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Logging out empties "ah_firebase" entirely and returns to Login.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Login.class.getName(), started(d).getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerElseMovesTheAppBack() throws Exception {
        dashboard d = signIn("1002");
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // With the drawer open, back only starts closing it.
        d.onBackPressed();
        for (int i = 0; i < 50; i++) { // frames: Robolectric draws none, so the drawer's slide is stepped here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(shadowOf(d).isTaskMovedToBack());
        // With the drawer closed, back moves the task behind others rather than finishing
        // dashboard.
        d.onBackPressed();
        assertTrue(shadowOf(d).isTaskMovedToBack());
    }
}
