/*
 * Wraps one MediaPlayerStateWrapper and a current stream, and publishes EntryEvents through a
 * BehaviorSubject that starts with a NONE event for no entry. play uses the stream's id and the
 * player state to decide whether to prepare afresh, resume or do nothing. The prepare and
 * completion callbacks then publish STARTED and END. Every event built here carries position 0.
 */
package com.fenvitor.player.library.managers.media;

import android.media.MediaPlayer;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.views.ctl.MediaPlayerStateWrapper;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Plays streams on this device and publishes what happens to the current entry.
 */
public class PlayerManager {

    public enum PlaybackLocation {
        LOCAL
    }

    private static PlayerManager instance;

    /**
     * Holds the latest event, so getLastEvent and new subscribers see the current state at once.
     */
    private final BehaviorSubject<EntryEvent> events =
            BehaviorSubject.create(new EntryEvent(null, EntryEvent.State.NONE, 0));
    private Stream current;

    private final MediaPlayerStateWrapper player = new MediaPlayerStateWrapper() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
            publish(EntryEvent.State.STARTED);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            super.onCompletion(mp);
            publish(EntryEvent.State.END);
        }
    };

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public EntryEvent getLastEvent() {
        return events.getValue();
    }

    /** Delivers the last event and every later one on the main thread. */
    public Subscription subscribeToEntryEvents(Action1<EntryEvent> onEvent) {
        return events.observeOn(AndroidSchedulers.mainThread()).subscribe(onEvent);
    }

    /** Plays the stream unless a pre-roll ad takes over starting it. */
    public void triggerPlay(Stream stream) {
        // With no AdsManager, or when showPrerollAds returns false, playback starts here at once.
        if (AdsManager.getInstance() == null || !AdsManager.getInstance().showPrerollAds(stream)) {
            play(stream);
        }
    }

    /** Plays the stream; a new entry is announced with NONE first. */
    public void play(Stream stream) {
        // Entries match by id, so stream and current need non-null ids. A new id publishes NONE
        // and then prepares below.
        if (current == null || !current.getId().equals(stream.getId())) {
            current = stream;
            publish(EntryEvent.State.NONE);
        } else if (player.getState() == MediaPlayerStateWrapper.State.PAUSED) {
            player.start();
            publish(EntryEvent.State.STARTED);
            return;
        } else if (isPlaying()) {
            return;
        }
        // A new entry, or the same id in any other state, is reset, given its url and prepared
        // asynchronously; onPrepared then publishes STARTED.
        player.reset();
        player.setDataSource(stream.getUrl());
        player.prepareAsync();
        publish(EntryEvent.State.PREPARING);
    }

    /** Resumes or starts the current entry. */
    public void playCurrent() {
        if (current != null) {
            play(current);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            publish(EntryEvent.State.PAUSED);
        }
    }

    public void pause(Stream stream) {
        // Pauses only when the given stream is the current one, matched by id.
        if (current != null && stream != null && current.getId().equals(stream.getId())) {
            pause();
        }
    }

    /** Makes the event's entry the current one (dropping another entry's media) and publishes the event. */
    public void updateEntry(EntryEvent event) {
        // The player is reset only when both entries exist and their ids differ; a null entry
        // clears current without a reset.
        if (current != null && event.getEntry() != null && !current.getId().equals(event.getEntry().getId())) {
            player.reset();
        }
        current = event.getEntry();
        events.onNext(event);
    }

    public boolean isPlaying() {
        return player.getState() == MediaPlayerStateWrapper.State.STARTED;
    }

    public PlaybackLocation getPlaybackLocation() {
        return PlaybackLocation.LOCAL;
    }

    private void publish(EntryEvent.State state) {
        events.onNext(new EntryEvent(current, state, 0));
    }
}
