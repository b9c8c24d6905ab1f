package com.fenvitor.player.library.ui.engine.views.chat;

import com.fenvitor.player.library.ui.engine.RxBus;

/**
 * Carries the event that the chat terms screen was opened with once the user agrees.
 */
public class ChatEulaBus extends RxBus<ChatEulaBus.ChatEulaEvent> {

    private static final ChatEulaBus instance = new ChatEulaBus();

    public static ChatEulaBus getInstance() {
        return instance;
    }

    /** What the opener of the terms screen waits for. */
    public static class ChatEulaEvent {
    }
}
