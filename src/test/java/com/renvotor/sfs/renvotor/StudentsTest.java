/*
 * Tests the linked-students part of the drawer. For a parent with several students, the menu holds
 * eight regular items followed by the students from index 8 on. Tapping the header name swaps
 * which group is visible and flips its arrow. Choosing a student rewrites the profile and restarts
 * dashboard as that student.
 */
package com.renvotor.sfs.renvotor;

import static com.renvotor.sfs.renvotor.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentsTest {
    private static TextView name(dashboard d) {
        return ((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textView);
    }

    /**
     * Checks visibility by index: items from 8 on must match students, item 5 must match stop, and
     * the rest must match menuItems. The name's right-hand drawable must then come from the given
     * arrow resource.
     */
    private static void assertShown(Menu menu, boolean menuItems, boolean stop, boolean students, int arrow, TextView name) {
        for (int i = 0; i < menu.size(); i++) {
            // For example, (true, false, false) expects items 0 to 4 and 6 to 7 visible, and items
            // 5 and 8 to 10 hidden.
            assertEquals("item " + i, i >= 8 ? students : i == 5 ? stop : menuItems, menu.getItem(i).isVisible());
        }
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the arrow at the
        // right.
        assertEquals(arrow, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void theNameTogglesBetweenTheMenuAndTheLinkedStudents() throws Exception {
        dashboard d = signIn("1002");
        Menu menu = drawer(d);
        // Eleven items: eight regular ones plus three linked students.
        assertEquals(11, menu.size());
        assertShown(menu, true, false, false, R.drawable.downarrow, name(d));
        name(d).performClick();
        assertShown(menu, false, false, true, R.drawable.uparrow, name(d));
        name(d).performClick();
        assertShown(menu, true, false, false, R.drawable.downarrow, name(d));

        // A single-student sign-in stores no "students" key, so the name carries no arrow at all.
        for (Drawable arrow : name(signIn("2001")).getCompoundDrawables()) assertNull(arrow);
    }

    @Test
    public void switchingRestartsAsTheChosenStudentListingEachOnce() throws Exception {
        dashboard d = signIn("1001");
        Menu menu = drawer(d);
        // Index 9 is the second entry of the student list that Login stored.
        assertEquals("Ravi Verma", menu.getItem(9).getTitle());
        d.onNavigationItemSelected(menu.getItem(9));
        dashboard restarted = (dashboard) screen(started(d));
        // Switching finishes the old dashboard and starts a new one rather than refreshing in
        // place.
        assertTrue(d.isFinishing());
        assertEquals("1002", prefs().getString("SrNo", null));
        assertEquals("Ravi Verma", restarted.getSupportActionBar().getTitle());
        menu = drawer(restarted);
        assertEquals(11, menu.size());
        // The restarted list still has three entries, led by the chosen student, with each student
        // listed once.
        assertEquals("Ravi Verma Asha Verma Meera Verma", menu.getItem(8).getTitle() + " " + menu.getItem(9).getTitle() + " " + menu.getItem(10).getTitle());
    }
}
