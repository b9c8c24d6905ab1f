/*
 * Starts Glide image requests through the generated GlideApp, tied to the given context's
 * lifecycle; callers still add options and call into to load anything.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.GlideRequest;

/**
 * Image requests for resources and URLs.
 */
public class GlideManager {

    public static GlideRequest<Drawable> getGlide(Context context, int resourceId) {
        return GlideApp.with(context).load(resourceId);
    }

    public static GlideRequest<Drawable> getGlide(Context context, String url) {
        return GlideApp.with(context).load(url);
    }
}
