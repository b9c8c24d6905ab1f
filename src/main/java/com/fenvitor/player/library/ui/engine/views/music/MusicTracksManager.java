package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.MusicTracksApi;
import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The tracks of a stream from the player API: its history, and its live track by polling.
 */
public class MusicTracksManager {

    private static final String TAG = "MusicTracksManager";
    private static final int LIVE_POLL_SECONDS = 30;
    private static MusicTracksManager instance;

    private final MusicTracksApi api;

    private MusicTracksManager() {
        api = new ANRetrofit.Builder<MusicTracksApi>()
                .baseUrl(PlayerApplication.getInstance().getString(R.string.an_player_api))
                .setService(MusicTracksApi.class).build().getService();
    }

    public static synchronized MusicTracksManager getInstance() {
        if (instance == null) {
            instance = new MusicTracksManager();
        }
        return instance;
    }

    /** A left-to-right gradient of the colour strings. */
    public GradientDrawable getGradienDrawable(ArrayList<String> colors) {
        int[] values = new int[colors.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Color.parseColor(colors.get(i));
        }
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, values);
    }

    /** Delivers the stream's tracks, newest first, on the main thread. */
    public Subscription subscribeToMusicTracks(String streamId, Action1<List<MusicTrack>> callback) {
        return fetch(streamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /** Delivers the stream's newest track now and every LIVE_POLL_SECONDS, on the main thread. */
    public Subscription subscribeToLiveMusicTrack(String streamId, Action1<MusicTrack> callback) {
        return Observable.interval(0, LIVE_POLL_SECONDS, TimeUnit.SECONDS)
                .concatMap(tick -> fetch(streamId))
                .filter(tracks -> !tracks.isEmpty())
                .map(tracks -> tracks.get(0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /** One request; a failed one is logged and delivers nothing. */
    private Observable<List<MusicTrack>> fetch(String streamId) {
        return api.getMusicTracks(streamId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(error -> {
                    Log.d(TAG, "no music tracks for " + streamId, error);
                    return Observable.empty();
                });
    }
}
