package com.fenvitor.player.library.managers.ads;

/**
 * Tells the player's ad view that the stream changed or that an inline VAST ad shows or hides.
 */
public class AdsEvent {

    public enum Type {
        CHANGE_STREAM, SHOW_INLINE_AUDIO, SHOW_INLINE_VIDEO, HIDE_INLINE_VIDEO
    }

    private final Type type;

    public AdsEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
