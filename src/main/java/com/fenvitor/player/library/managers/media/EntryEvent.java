package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * What the player does with an entry (a stream): a new entry, preparing, started, paused or ended.
 */
public class EntryEvent {

    public enum State {
        NONE, PREPARING, STARTED, PAUSED, END
    }

    private final Stream entry;
    private final State state;
    private final int position;

    public EntryEvent(Stream entry, State state, int position) {
        this.entry = entry;
        this.state = state;
        this.position = position;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }
}
