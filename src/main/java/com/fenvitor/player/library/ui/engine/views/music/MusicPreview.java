/*
 * Shows a stream's current track in a header with a play button, above a two-column grid of
 * earlier tracks, coloured from configurable gradient attributes. Two MusicTracksManager
 * subscriptions feed it. The track list fills the header with its first item and the grid with up
 * to count of the rest. Live updates replace the header, move the replaced track into the grid and
 * animate the triangle. A PlayerManager subscription keeps the play button in step with this
 * stream's state, a header tap pauses or plays the stream, and clean ends the subscriptions and
 * the topic.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.photos.ItemOffsetDecoration;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Subscription;
import rx.functions.Action1;

public class MusicPreview extends UIComponent {

    public static final String TYPENAME = "music_preview";

    private static final int SPAN_COUNT = 2;
    /**
     * Default for the count attribute: how many earlier tracks the grid takes from a list update.
     */
    private static final int DEFAULT_HISTORY_COUNT = 8;

    private String streamId;
    private Subscription playerSubscription;
    private Subscription updateLiveSubscription;
    private Subscription musicTracksSubscription;
    /**
     * Track now in the header; either subscription may set it through customizeHeader, and live
     * updates compare ids against it.
     */
    private MusicTrack currentHeaderMusicTrack;
    private MusicTracksAdapter adapter;
    private GradientDrawable gradientBg;
    private PlayButtonStream play;

    public MusicPreview(final AppCompatActivity activity,
                        final UIComponent parent,
                        final FragmentManager fragmentManager,
                        final UIObject int_params,
                        final UIObject params) {
        super(activity, parent, fragmentManager, int_params, params);
    }

    @Override
    protected View generateView() {
        return getLayoutInflater().inflate(R.layout.an_music_preview, null);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Four fallback colour pairs for card placeholders, used when gradient_placeholder_colors
        // is not set.
        ArrayList<ArrayList<String>> defaultPlaceholderColors = new ArrayList<>(Arrays.asList(
            new ArrayList<>(Arrays.asList("#00D3FF", "#DB00FF")),
            new ArrayList<>(Arrays.asList("#FFEB00", "#14D57E")),
            new ArrayList<>(Arrays.asList("#FF3B82", "#FF1A02")),
            new ArrayList<>(Arrays.asList("#11F7FF", "#38ABFE"))
        ));

        ArrayList<String> defaultGradientColors = new ArrayList<>(Arrays.asList("#11F7FF", "#38ABFE"));
        // gradientColors needs at least one parseable entry, because its first colour is parsed
        // for the badge, the play button and the default card text colour.
        ArrayList<String> gradientColors = getUIAttributeStringListValue("gradient_colors", defaultGradientColors);
        ArrayList<ArrayList<String>> placeholderColors = getUIAttributeStringMatrixValue("gradient_placeholder_colors", defaultPlaceholderColors);

        gradientBg = MusicTracksManager.getInstance().getGradienDrawable(gradientColors);
        streamId = getUIAttributeStringValue("stream_id", null);

        setupHeader(gradientColors);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tracks_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));

        // A default of 0 is a fully transparent ARGB colour, so the grid shows whatever lies
        // behind it.
        int contentBackgroundColor = getColorUIAttribute("content_background", 0);
        // Card text defaults to white or black, depending on whether the first gradient colour is
        // dark.
        Integer cardTextColor = getColorUIAttribute("card_text_color", getDefaultTextColor(Color.parseColor(gradientColors.get(0))));

        adapter = new MusicTracksAdapter(getLayoutInflater(), placeholderColors, cardTextColor, gradientBg);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(contentBackgroundColor);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_padding_standard));

        if (streamId != null) {
            TopicsManager.getInstance().subscribe(streamId, (topic) -> Log.d(TAG, "Subscribed to: "+ streamId));
        }

        updateLiveSubscription = MusicTracksManager.getInstance().subscribeToLiveMusicTrack(streamId, (musicTrack) -> {
            Log.d(TAG, "Live music track updated");
            // The first live track only fills the header. A later one with the header track's id
            // is ignored, so repeated pushes add nothing. A new id moves the old header track into
            // the grid through insertMusicTrack, then redraws the header and animates.
            if (currentHeaderMusicTrack == null) {
                customizeHeader(musicTrack, gradientColors);
            } else {
                if (!currentHeaderMusicTrack.getId().equals(musicTrack.getId())) {
                    adapter.insertMusicTrack(currentHeaderMusicTrack);
                    customizeHeader(musicTrack, gradientColors);
                    animateHeaderTriangle();
                }
            }
        });

        musicTracksSubscription = MusicTracksManager.getInstance().subscribeToMusicTracks(streamId, (musicTracks -> {
            Log.d(TAG, "Got " + musicTracks.size() + " music tracks");

            // An empty list leaves header and grid unchanged. Otherwise the first track is removed
            // from the received list into the header and the grid gets up to count of the rest:
            // with 12 tracks and count 8, track 0 heads the view and tracks 1 to 8 fill the grid.
            if (musicTracks.size() > 0) {
                customizeHeader(musicTracks.remove(0), gradientColors);
                int historyCount = getUIAttributeIntValue("count", DEFAULT_HISTORY_COUNT);
                int count = musicTracks.size() < historyCount ? musicTracks.size(): historyCount;
                adapter.setMusicTracks(musicTracks.subList(0, count));
            }
        }));
    }

    private void setupHeader(ArrayList<String> gradientColors) {
        View header = view.findViewById(R.id.header);

        // The stream is looked up once, so the click handler and the player subscription both
        // compare against this same stream.
        final Stream stream = ChannelsManager.getInstance().getStream(streamId);
        subscribeToPlayer(stream);

        header.setOnClickListener(v -> {
            EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
            // Pause only when the player's last event is for this stream and in STARTED. Any other
            // case, including no event yet or another entry playing, triggers play of this stream.
            if(lastEvent != null &&
                    lastEvent.getEntry() != null &&
                    lastEvent.getEntry().getId() != null &&
                    lastEvent.getEntry().getId().equals(stream.getId()) &&
                    lastEvent.getState() == EntryEvent.State.STARTED) {
                PlayerManager.getInstance().pause(stream);
            } else {
                PlayerManager.getInstance().triggerPlay(stream);
            }
        });

        TextView liveNow = (TextView) view.findViewById(R.id.live_now);
        // The badge and play button take the first gradient colour as background, with white or
        // black drawn on top for contrast.
        liveNow.setBackgroundColor(Color.parseColor(gradientColors.get(0)));
        liveNow.setTextColor(getDefaultTextColor(Color.parseColor(gradientColors.get(0))));

        play = (PlayButtonStream) view.findViewById(R.id.play);
        play.setBgColor(Color.parseColor(gradientColors.get(0)));
        play.setColor(getDefaultTextColor(Color.parseColor(gradientColors.get(0))));
    }

    private void animateHeaderTriangle() {
        View header = view.findViewById(R.id.header);
        View triangle = view.findViewById(R.id.triangle);

        float headerHeight = header.getHeight();
        float triangleHeight = triangle.getHeight();

        // Animates a value from 0 to header height plus triangle height over 1.5 s. In the first
        // half the triangle moves down from its start by that value; past the midpoint it is
        // placed at (-H - 3T)/2 plus the value. With H = 200 and T = 40 it slides from its start
        // to start + 120, jumps to -40 and ends at 80. The anticipate-overshoot interpolator
        // briefly carries values past both ends.
        ValueAnimator triangleYAnimator = ValueAnimator.ofFloat(0, headerHeight + triangleHeight);
        triangleYAnimator.setDuration(1500);
        triangleYAnimator.setInterpolator(new AnticipateOvershootInterpolator(1));
        float yPos = triangle.getY();

        triangleYAnimator.addUpdateListener((ValueAnimator animation) -> {
            float animatedValue = (float) animation.getAnimatedValue();
            if (animatedValue < (headerHeight+ triangleHeight) / 2) {
                triangle.setY(yPos + animatedValue);
            } else {
                triangle.setY((-headerHeight - triangleHeight*3) / 2 + animatedValue);
            }
            triangle.requestLayout();
        });

        triangleYAnimator.start();
    }

    private void customizeHeader(MusicTrack musicTrack, ArrayList<String> gradientColors) {
        ImageView poster = (ImageView) view.findViewById(R.id.poster);
        // With an image, Glide loads it and FIT_CENTER is used. Without one, a fresh gradient
        // background and a song icon are set, with the icon kept within the poster's bounds by
        // CENTER_INSIDE.
        if (musicTrack.getImage() != null) {
            GlideManager
                    .getGlide(view.getContext(), musicTrack.getImage())
                    .into(poster);

            poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            poster.setBackground(MusicTracksManager.getInstance().getGradienDrawable(gradientColors));
            poster.setImageResource(R.drawable.song);
            poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(musicTrack.getName());

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(musicTrack.getArtist());

        // Recorded after the views show the track, so the live-update comparison uses the track
        // now on screen.
        currentHeaderMusicTrack = musicTrack;
    }

    private int getDefaultTextColor(int bgColor) {
        // ColorUtil decides darkness; white goes on dark backgrounds, black on all others.
        return ColorUtil.isColorDark(bgColor) ? Color.WHITE : Color.BLACK;
    }

    private void subscribeToPlayer(final Stream stream) {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                // The id null check here is required, because matchingEventForEntry calls equals
                // on the event's entry id without checking it.
                if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
                    if (matchingEventForEntry(entryEvent, stream)) {
                        setPlayStateForEntry(entryEvent.getState());
                    }
                }
            }
        });
    }

    private boolean matchingEventForEntry(EntryEvent event, Stream entry) {
        // False when the stream is null, so a stream that ChannelsManager did not return never
        // updates the button.
        return event != null && event.getEntry() != null && entry != null &&
               event.getEntry().getId().equals(entry.getId());
    }

    private void setPlayStateForEntry(EntryEvent.State state) {
        // Posting to the button queues the change on the UI thread, whatever thread delivers the
        // event. PREPARING shows loading, STARTED shows playing, and any other state shows paused.
        play.post(() -> {
            Log.d(TAG, "setPlayStateForEntry - state: " + state);

            switch (state) {
                case PREPARING:
                    play.setState(PlayButtonStream.State.LOADING);
                    break;
                case STARTED:
                    play.setState(PlayButtonStream.State.PLAYING);
                    break;
                default:
                    play.setState(PlayButtonStream.State.PAUSED);
                    break;
            }
        });
    }

    @Override
    public void clean() {
        super.clean();

        // Each subscription is unsubscribed and nulled, so a repeated clean skips it.
        if (musicTracksSubscription != null) {
            musicTracksSubscription.unsubscribe();
            musicTracksSubscription = null;
        }

        if (updateLiveSubscription != null) {
            updateLiveSubscription.unsubscribe();
            updateLiveSubscription = null;
        }

        if(playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }

        // The topic is dropped by stream id, matching the subscribe made in onViewCreated when
        // streamId was set.
        TopicsManager.getInstance().unsubscribe(streamId, null);
    }

    @Override
    public String getTYPENAME() {
        return MusicPreview.TYPENAME;
    }
}
