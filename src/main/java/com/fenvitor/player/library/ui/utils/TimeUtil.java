package com.fenvitor.player.library.ui.utils;

import java.util.Locale;

/**
 * Time formatting for the UI.
 */
public class TimeUtil {

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
