/*
 * Null and zero-length strings count as empty; whitespace-only strings do not.
 */
package com.fenvitor.player.library.utils;

/**
 * String helpers.
 */
public class StringUtil {

    public static boolean isStringEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
