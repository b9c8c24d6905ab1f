/*
 * Tracks whether the app is in the foreground by counting started activities, and publishes that
 * state and an interstitial flag set by callers. Both go through BehaviorSubjects that start at
 * false and replay their latest value to each new subscriber. init must run with the Application
 * before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Knows whether the app is in the foreground and whether an interstitial covers it.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    private static AppStateManager instance;

    private final BehaviorSubject<Boolean> appVisible = BehaviorSubject.create(false);
    private final BehaviorSubject<Boolean> interstitialVisible = BehaviorSubject.create(false);
    /**
     * Counts the activities between onStart and onStop; the app counts as visible while this is
     * above zero.
     */
    private int startedActivities = 0;

    public static void init(Application application) {
        instance = new AppStateManager();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    /**
     * distinctUntilChanged drops repeated values, so subscribers see only real transitions.
     */
    public Observable<Boolean> getAppVisibleObservable() {
        return appVisible.distinctUntilChanged();
    }

    public Observable<Boolean> getInterstitialObservable() {
        return interstitialVisible.distinctUntilChanged();
    }

    public boolean isAppVisibile() {
        return appVisible.getValue();
    }

    public void setInterstitialVisible(boolean visible) {
        interstitialVisible.onNext(visible);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When activity A opens B, B starts before A stops, so the count goes 1, 2, 1 and no false
        // is emitted between them.
        if (++startedActivities == 1) {
            appVisible.onNext(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            appVisible.onNext(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
