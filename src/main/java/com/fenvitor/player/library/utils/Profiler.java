/*
 * Keeps one start time per name in a shared singleton map. end removes that time and logs the
 * elapsed milliseconds, so an end without a start, or a second end, logs nothing.
 */
package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long a named piece of work took.
 */
public class Profiler {

    private static final String TAG = "Profiler";
    private static final Profiler instance = new Profiler();

    private final Map<String, Long> starts = new HashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    public synchronized void start(String name) {
        // A second start with the same name overwrites the first.
        starts.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized void end(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            Log.d(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
