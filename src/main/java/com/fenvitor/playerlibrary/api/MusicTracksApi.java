package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The player API's music tracks of a stream.
 */
public interface MusicTracksApi {

    /** The tracks played on the stream, newest first. */
    @GET("streams/{streamId}/tracks")
    Observable<List<MusicTrack>> getMusicTracks(@Path("streamId") String streamId);
}
