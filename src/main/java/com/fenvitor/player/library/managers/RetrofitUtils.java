/*
 * Holds one OkHttpClient, created by initialize; getClient returns null until then, and callers
 * fall back to a default client.
 */
package com.fenvitor.player.library.managers;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client that every API call shares.
 */
public class RetrofitUtils {

    private static OkHttpClient client;

    public static void initialize(Application app) {
        // Connects time out after 10 seconds and reads after 20; a second call replaces the
        // client.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
