package com.fenvitor.player.library.ui.engine;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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

    /**
     * The MD5 digest of the value's UTF-8 bytes as 32 lower-case hex digits. Null (a device without
     * an ANDROID_ID, as under Robolectric) digests as the empty string.
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        dialog.show(fragmentManager, tag);
    }

    /** The time in milliseconds as a local date and time, e.g. 2024-05-01 13:45:00. */
    public static String getDate(long time) {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString();
    }

    public static void setLayoutParamsHeightPixel(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
