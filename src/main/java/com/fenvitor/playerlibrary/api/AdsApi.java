package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StationAdConfig;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The player API's ad calls.
 */
public interface AdsApi {

    @GET("stations/{stationId}/ads")
    Observable<StationAdConfig> getStationConfigs(@Path("stationId") String stationId);

    /**
     * Reports an ad impression or click. Null query values are left out of the URL.
     */
    @GET("stations/{stationId}/ads/tag")
    Observable<ResponseBody> getAdvertisingTag(@Path("stationId") String stationId,
                                               @Query("configId") String configId,
                                               @Query("click") boolean isClick,
                                               @Query("lat") String latitude,
                                               @Query("lng") String longitude,
                                               @Query("adId") String adId);
}
