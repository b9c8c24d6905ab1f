/*
 * Wraps a Retrofit proxy of a service interface, made by the nested Builder: set baseUrl and
 * setService, then call build. build joins the shared OkHttpClient from RetrofitUtils, a Gson with
 * the AdvertisingConfigAdapter factory registered, and RxJava call adapters, so service methods
 * return Observables.
 */
package com.fenvitor.player.library.managers;

import com.fenvitor.playerlibrary.model.AdvertisingConfigAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A player API service of type T on the shared HTTP client, with Gson and RxJava calls.
 */
public class ANRetrofit<T> {

    private final T service;

    private ANRetrofit(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }

    public static class Builder<T> {

        private String baseUrl;
        private Class<T> service;

        /**
         * A base such as host/v1 becomes host/v1/, so a relative path like application resolves to
         * host/v1/application instead of replacing v1; a null base throws here.
         */
        public Builder<T> baseUrl(String baseUrl) {
            // Retrofit resolves paths against the base URL's last "/".
            this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            return this;
        }

        public Builder<T> setService(Class<T> service) {
            this.service = service;
            return this;
        }

        public ANRetrofit<T> build() {
            // Before RetrofitUtils.initialize has run, getClient is null, so a default
            // OkHttpClient without the shared timeouts is used.
            OkHttpClient client = RetrofitUtils.getClient();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new AdvertisingConfigAdapter())
                    .create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client != null ? client : new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            // Retrofit.create needs an interface, so setService must have been called first.
            return new ANRetrofit<>(retrofit.create(service));
        }
    }
}
