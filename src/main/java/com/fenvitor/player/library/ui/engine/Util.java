package com.fenvitor.player.library.ui.engine;

import android.app.Application;
import android.content.Context;

/**
 * Helpers shared by the UI engine and the managers.
 */
public class Util {

    private static Context context;

    public static void setContext(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }
}
