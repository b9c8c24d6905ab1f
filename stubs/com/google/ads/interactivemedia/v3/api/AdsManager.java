// Stand-in for the Google IMA SDK (not served by any registry):
// plays the loaded ad. init() reports LOADED on the main looper, with an ad whose content type is
// "audio/mpeg" when the ad tag URL contains "audio" and "video/mp4" otherwise; start() reports
// COMPLETED then CONTENT_RESUME_REQUESTED (held back while paused). After destroy() nothing more
// is reported, except that a completion already being reported is followed by its content resume.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsManager {
    private final String adTagUrl;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private Ad ad;
    private boolean started;
    private boolean completed;
    private boolean paused;
    private boolean destroyed;

    AdsManager(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        ad = new Ad(adTagUrl.contains("audio") ? "audio/mpeg" : "video/mp4");
        post(() -> {
            if (!destroyed) {
                dispatch(AdEvent.AdEventType.LOADED);
            }
        });
    }

    public void start() {
        started = true;
        post(this::completeIfPlaying);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (started) {
            post(this::completeIfPlaying);
        }
    }

    public void destroy() {
        destroyed = true;
    }

    private void completeIfPlaying() {
        if (destroyed || paused || completed) {
            return;
        }
        completed = true;
        dispatch(AdEvent.AdEventType.COMPLETED);
        dispatch(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
    }

    private void dispatch(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
