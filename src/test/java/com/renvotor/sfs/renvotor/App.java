package com.renvotor.sfs.renvotor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Test helper: signs in through Login against the server replacement and waits for the server's answers. */
class App {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited in vain", done.getAsBoolean());
    }

    /** The next activity that the given one starts, once it has started one. */
    static Intent started(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static Menu drawer(dashboard d) {
        return ((NavigationView) d.findViewById(R.id.nav_view)).getMenu();
    }

    /** Checks that a screen built on a single TextView shows each of the parts. */
    static void assertShows(Activity screen, String... parts) {
        String shown = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        for (String part : parts) assertTrue(part, shown.contains(part));
    }

    /** Presses a button of the dialog on screen. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen that an intent names. */
    @SuppressWarnings("unchecked")
    static Activity screen(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static Login typeId(String id) throws Exception {
        SchoolServer.start();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.studentId)).setText(id);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Signs in as the student and opens the dashboard that Login starts. */
    static dashboard signIn(String id) throws Exception {
        return Robolectric.buildActivity(dashboard.class, started(typeId(id))).setup().get();
    }
}
