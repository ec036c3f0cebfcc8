/*
 * Tests of what signing in leads to: the title, subtitle, tiles and drawer of a signed-in student;
 * toasts for an empty or unknown ID; the values dashboard caches after its loads; and the prompt
 * for an unmarked stop. Each test goes through App.typeId or App.signIn, so the school server is
 * started and Login's request really runs and is answered.
 */
package com.renvotor.sfs.renvotor;

import static com.renvotor.sfs.renvotor.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signingInOpensTheStudentsDashboard() throws Exception {
        dashboard d = signIn("2001");
        assertEquals("Kabir Singh", d.getSupportActionBar().getTitle());
        assertEquals("Green Valley Public School", d.getSupportActionBar().getSubtitle());
        GridView grid = d.findViewById(R.id.grid);
        assertEquals(8, grid.getAdapter().getCount());
        // Index 7 is the last of the eight tiles.
        assertEquals("THOUGHT OF THE DAY", ((TextView) grid.getAdapter().getView(7, null, grid).findViewById(R.id.grid_text)).getText());
        Menu menu = drawer(d);
        // For 2001 the menu has exactly eight items, with no linked-student entries, unlike the
        // eleven items for 1002 in StudentsTest.
        assertEquals(8, menu.size());
        assertEquals("Logout", menu.getItem(7).getTitle());
        ImageView imgbg = ((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imgbg);
        // The header background and the school image are filled only after their pictures load, so
        // the test waits for both.
        waitFor(() -> imgbg.getBackground() != null && ((ImageView) d.findViewById(R.id.schoolImage)).getDrawable() != null);
    }

    @Test
    public void anEmptyOrUnknownIdStaysOnLoginWithAMessage() throws Exception {
        Login empty = typeId("");
        // The empty ID is rejected before any request is sent, so its toast is checked without
        // waiting.
        assertEquals("Please enter the student ID", ShadowToast.getTextOfLatestToast());
        Login unknown = typeId("9999");
        // The unknown ID needs the server's answer, so the test waits for the toast.
        waitFor(() -> "Student ID not found or not active".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // Neither attempt stored a profile, because signIn writes only after the Status check
        // passes.
        assertFalse(prefs().contains("SrNo"));
    }

    @Test
    public void theDashboardCachesWhatTheServerAnswers() throws Exception {
        Config.notificationsArr_Title = null;
        signIn("2001");
        String[] notifications = {"Winter break", "Route change"};
        // The test waits for all four loads (school info, stop, bus position and notifications),
        // in whatever order they finish.
        waitFor(() -> prefs().contains("Website") && prefs().contains("studentLat") && prefs().contains("firstlat") && Arrays.equals(notifications, Config.notificationsArr_Title));
        assertEquals("Dehradun", prefs().getString("Distt", null));
        assertEquals("248001", prefs().getString("PinCode", null));
        assertEquals("R1", prefs().getString("activeroute", null));
        assertEquals("30.3452", prefs().getString("firstlat", null));
        assertEquals("30.3398", prefs().getString("studentLat", null));
        // Student 2001 has a marked stop, so no missing-stop dialog appears, unlike 1001 below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnmarkedStopOfASilverStudentAsksToMarkIt() throws Exception {
        dashboard d = signIn("1001");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bus Stop Missing", shadowOf(dialog).getTitle());
        // Accepting the prompt opens MyStop so that the stop can be marked.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MyStop.class.getName(), started(d).getComponent().getClassName());
    }
}
