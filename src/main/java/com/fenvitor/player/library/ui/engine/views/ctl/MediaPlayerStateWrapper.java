/*
 * Wraps one android MediaPlayer and mirrors its lifecycle in a State field. Each method updates
 * the field after the call it makes, and the listener callbacks update it when the player reports
 * preparation, completion or errors. The expected order is setDataSource and then prepareAsync,
 * after which onPrepared starts playback by itself. prepareAsync, pause and stop do nothing when
 * the recorded state does not allow them, while start, reset and release always call the player.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * An android MediaPlayer that knows its state. Playback starts once it is prepared.
 */
public class MediaPlayerStateWrapper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "MediaPlayerStateWrapper";

    public enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, END
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private State state = State.IDLE;

    public MediaPlayerStateWrapper() {
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public State getState() {
        return state;
    }

    /**
     * A data source that fails is logged and shows up only as the ERROR state; nothing is thrown
     * to the caller.
     */
    public void setDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
            state = State.INITIALIZED;
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "cannot play " + url, e);
            state = State.ERROR;
        }
    }

    public void prepareAsync() {
        // Allowed only from INITIALIZED or STOPPED, so a stopped player must be prepared again
        // before it can play.
        if (state == State.INITIALIZED || state == State.STOPPED) {
            state = State.PREPARING;
            mediaPlayer.prepareAsync();
        }
    }

    public void start() {
        mediaPlayer.start();
        state = State.STARTED;
    }

    public void pause() {
        if (state == State.STARTED) {
            mediaPlayer.pause();
            state = State.PAUSED;
        }
    }

    public void stop() {
        if (state == State.STARTED || state == State.PAUSED || state == State.PREPARED
                || state == State.PLAYBACK_COMPLETED) {
            mediaPlayer.stop();
            state = State.STOPPED;
        }
    }

    public void reset() {
        mediaPlayer.reset();
        state = State.IDLE;
    }

    public void release() {
        mediaPlayer.release();
        state = State.END;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as preparation ends, with no separate call to start needed.
        state = State.PREPARED;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = State.PLAYBACK_COMPLETED;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "playback error " + what + "/" + extra);
        state = State.ERROR;
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }
}
