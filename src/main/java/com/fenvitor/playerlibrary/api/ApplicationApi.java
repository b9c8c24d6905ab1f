package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Application;

import retrofit2.http.GET;
import rx.Observable;

/**
 * The application config of the player API.
 */
public interface ApplicationApi {

    @GET("application")
    Observable<Application> getApplication();
}
