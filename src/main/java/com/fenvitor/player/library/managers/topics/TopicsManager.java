package com.fenvitor.player.library.managers.topics;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

/**
 * The set of push topics subscribed to; the push service itself is not part of this project.
 */
public class TopicsManager {

    private static final TopicsManager instance = new TopicsManager();

    private final Set<String> topics = new HashSet<>();

    public static TopicsManager getInstance() {
        return instance;
    }

    /** Adds the topic; the callback, if any, gets the topic. */
    public void subscribe(String topic, Action1<String> callback) {
        topics.add(topic);
        if (callback != null) {
            callback.call(topic);
        }
    }

    /** Removes the topic; the callback, if any, gets the topic. */
    public void unsubscribe(String topic, Action1<String> callback) {
        topics.remove(topic);
        if (callback != null) {
            callback.call(topic);
        }
    }
}
