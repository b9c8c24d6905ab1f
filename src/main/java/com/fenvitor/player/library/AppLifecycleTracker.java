/*
 * Counts started-but-not-stopped activities to tell when the app as a whole moves between
 * foreground and background. On those transitions it flags AppStateManager when the activity
 * involved is the one named in AERSERV_INTERSTITIAL. Configuration changes are excluded, so a
 * rotation, which stops and restarts an activity, does not count as leaving and re-entering the
 * foreground.
 */
package com.fenvitor.player.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;

/**
 * lifecycle tracker
 */
class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppLifecycleTracker";

    private static final String AERSERV_INTERSTITIAL = "com.aerserv.sdk.view.ASWebviewInterstitialActivity";

    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from zero to one started activity counts. When activity A opens B, B
        // starts before A stops, so the count goes 1, 2, 1 and no transition fires.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            // App enters foreground
            Log.d(TAG, "Ap is entering foreground.....with activity:" + activity.getLocalClassName());
            if (AERSERV_INTERSTITIAL.equals(activity.getLocalClassName()) && AppStateManager.getInstance() != null) {
                AppStateManager.getInstance().setInterstitialVisible(true);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "Activity is:" + activity.getLocalClassName() + "is resumed....");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "Activity is:" + activity.getLocalClassName() + "is paused...");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // This is recorded here and read by the next onActivityStarted, so the restart that
        // follows a configuration change skips the foreground branch.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            // App enters background
            Log.d(TAG, "App is entering background...with activity stopping: " + activity.getLocalClassName());
            if (AERSERV_INTERSTITIAL.equals(activity.getLocalClassName()) && AppStateManager.getInstance() != null) {
                AppStateManager.getInstance().setInterstitialVisible(false);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
