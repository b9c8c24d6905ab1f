/*
 * Looks up a stream by id among the streams of the station that ApplicationManager last recorded,
 * through one shared instance created when the class loads. Nothing is cached, so each call reads
 * the last station afresh.
 */
package com.fenvitor.player.library.managers.station;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * The channels and streams of the current station.
 */
public class ChannelsManager {

    private static final ChannelsManager instance = new ChannelsManager();

    public static ChannelsManager getInstance() {
        return instance;
    }

    /** The current station's stream with this id, or null. */
    public Stream getStream(String id) {
        Station station = ApplicationManager.getInstance().getLastStation();
        // A missing station, an absent stream list or a null id all give null, the same result as
        // an id that matches no stream.
        if (station == null || station.getStreams() == null || id == null) {
            return null;
        }
        for (Stream stream : station.getStreams()) {
            if (id.equals(stream.getId())) {
                return stream;
            }
        }
        return null;
    }
}
