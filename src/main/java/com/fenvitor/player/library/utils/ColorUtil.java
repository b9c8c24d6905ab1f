package com.fenvitor.player.library.utils;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /** True when the colour's perceived brightness is below half. */
    public static boolean isColorDark(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128;
    }
}
