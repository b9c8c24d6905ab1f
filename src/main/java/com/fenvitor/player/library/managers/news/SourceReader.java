package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.ui.engine.UIAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the news sources of a `sources` attribute (maps of id, type and url) for its listener.
 */
public class SourceReader {

    private static final String TAG = "SourceReader";

    /** Gets the sources that were read. */
    public interface SourceReaderListener {
        void onSourcesRead(ArrayList<Source> sources);
    }

    public SourceReader(String stationId, UIAttribute sources, SourceReaderListener listener) {
        ArrayList<Source> read = new ArrayList<>();
        for (Object value : (List<?>) sources.getValue()) {
            Map<?, ?> source = (Map<?, ?>) value;
            read.add(new Source((String) source.get("id"), Source.TypeEnum.valueOf((String) source.get("type")),
                    (String) source.get("url")));
        }
        Log.d(TAG, "sources of station " + stationId + ": " + read);
        listener.onSourcesRead(read);
    }
}
