/*
 * Keeps one shared context for storage code; getContext returns null until setContext has been
 * called.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;

/**
 * Holds the application context for the app's local storage.
 */
public class RealmManager {

    private static final RealmManager instance = new RealmManager();

    private Context context;

    public static RealmManager getInstance() {
        return instance;
    }

    /**
     * Stores the application context, so passing an Activity does not keep it alive.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
