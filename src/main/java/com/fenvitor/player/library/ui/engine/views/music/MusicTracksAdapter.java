/*
 * Shows music tracks in a RecyclerView, one inflated row per track, with the track name, a joined
 * info line and either the track image or a colored placeholder. The constructor builds each
 * placeholder gradient once. setMusicTracks swaps in a whole list, and insertMusicTrack pushes one
 * track in at the top. Tracks without an image get placeholders in turn, and placeholdersMap
 * remembers each track's pick by id so that a rebound row keeps its color.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Recycler Adapter for list of music tracks
 *
 */

public class MusicTracksAdapter
        extends RecyclerView.Adapter<MusicTracksAdapter.ViewHolder> {

    protected String TAG = MusicTracksAdapter.class.getSimpleName();
    /**
     * Starts empty, so getItemCount is zero before setMusicTracks is called; after that call it is
     * the caller's own list rather than a copy, so insertMusicTrack changes that list too.
     */
    private List<MusicTrack> musicTracks = new LinkedList<>();

    private List<GradientDrawable> placeholders;
    /**
     * Counts placeholder handouts; taken modulo the number of placeholders, it picks the next
     * gradient.
     */
    private int placeholdersCounter;
    /**
     * Maps a track id to its placeholder index so a track keeps its color across rebinds; nothing
     * here ever clears it, not even setMusicTracks.
     */
    private Map<String, Integer> placeholdersMap;
    private Integer cardTextColor;
    private LayoutInflater layoutInflater;
    private GradientDrawable gradientBg;

    /**
     * Each inner list of color strings becomes one gradient, in the same order; the single
     * gradientBg instance is set behind every row's info area.
     */
    MusicTracksAdapter(LayoutInflater layoutInflater, ArrayList<ArrayList<String>> placeholders, Integer cardTextColor, GradientDrawable gradientBg) {
        this.placeholders = new ArrayList<>();
        this.layoutInflater = layoutInflater;
        for (ArrayList<String> colors : placeholders) {
            this.placeholders.add(MusicTracksManager.getInstance().getGradienDrawable(colors));
        }
        this.cardTextColor = cardTextColor;
        this.placeholdersMap = new HashMap<>();
        this.gradientBg = gradientBg;
    }

    void setMusicTracks(List<MusicTrack> musicTracks) {
        this.musicTracks = musicTracks;
        notifyDataSetChanged();
    }

    /**
     * Keeps the list length fixed: the new track goes in at the top, then the last one is dropped.
     * With A, B, C, inserting D gives D, A, B. On an empty list the new track is also the last
     * one, so it is removed again at once.
     */
    void insertMusicTrack(MusicTrack newTrack) {
        musicTracks.add(0, newTrack);
        notifyItemInserted(0);

        // Size is read after the insert, so this index points at the old last item, which has
        // moved one place down.
        int index = musicTracks.size() - 1;
        musicTracks.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public MusicTracksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicTracksAdapter.ViewHolder(layoutInflater.inflate(R.layout.an_music_track_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicTracksAdapter.ViewHolder holder, int position) {
        MusicTrack musicTrack = musicTracks.get(position);
        holder.bind(musicTrack, position);
    }

    @Override
    public int getItemCount() {
        return musicTracks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView info;
        ImageView icon;
        View infoLayout;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.info_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            info = (TextView) itemView.findViewById(R.id.info);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }

        public void bind(MusicTrack item, int index) {
            title.setText(item.getName());
            title.setTextColor(cardTextColor);

            info.setText(item.getArtist());
            info.setTextColor(cardTextColor);

            // The info line is the artist, then the duration, then the description, joined by " •
            // ". The last two are added only when present, so a track with just an artist shows
            // the artist alone.
            if (item.getDuration() != null) {
                info.append(" • ");
                String duration = TimeUtil.formatTime(item.getDuration().intValue());
                info.append(duration);
            }
            if (!TextUtils.isEmpty(item.getDescription())) {
                info.append(" • ");
                info.append(item.getDescription());
            }

            if (item.getImage() != null) {
                // Real images are scaled to fit whole inside the icon; placeholders show the song
                // icon centered over the gradient and shrink it only if it doesn't fit.
                GlideManager.getGlide(icon.getContext(), item.getImage()).into(icon);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // each track keeps the placeholder it got first, placeholders are handed out in turn
                Integer placeholderIndex = placeholdersMap.get(item.getId());
                if (placeholderIndex == null) {
                    // With three placeholders, the first four imageless tracks seen get indexes 0,
                    // 1, 2 and 0. This needs at least one placeholder, because a modulo by zero
                    // throws.
                    placeholderIndex = placeholdersCounter % placeholders.size();
                    placeholdersCounter++;
                    placeholdersMap.put(item.getId(), placeholderIndex);
                }

                GradientDrawable back = placeholders.get(placeholderIndex);
                icon.setBackground(back);
                icon.setImageResource(R.drawable.song);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            infoLayout.setBackground(gradientBg);
        }

    }
}
