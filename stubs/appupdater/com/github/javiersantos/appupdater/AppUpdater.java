package com.github.javiersantos.appupdater;

import android.content.Context;

/**
 * Stand-in for the AppUpdater library (an app-store update check), which no registry here serves.
 * The store can't be reached, so the check finds no update and shows nothing.
 * Only the members that dashboard calls.
 */
public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        return this;
    }

    public AppUpdater setCancelable(Boolean isDialogCancelable) {
        return this;
    }

    /** Asks the store for a newer version: the stand-in store knows none, so no dialog is shown. */
    public void start() {
    }
}
