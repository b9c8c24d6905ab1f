/*
 * Robolectric tests of a music preview that shows a stream's live track in a header and earlier
 * tracks in a grid. Setup clears the PlayerManager singleton and runs RxJava IO work on the
 * calling thread. Computation work goes to a TestScheduler, so polls happen only when a test moves
 * that clock. A local PlayerApiServer serves a temporary folder holding one application and a
 * copied track list, and setup opens a preview of stream-1 with count 8. Tests read rows by
 * binding fresh view holders, rewrite the track file between polls, and play the stream through a
 * shadowed MediaPlayer. Afterwards the server stops and the hooks are reset.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Application;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import playerapi.PlayerApiServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class MusicPreviewTest {

    /**
     * One station with a single live stream on the local server; the same JSON is written for the
     * server and parsed into ApplicationManager.
     */
    private static final String APPLICATION = "{\"station\": {\"id\": \"station-1\", \"streams\": [{\"id\": \"stream-1\","
            + " \"type\": \"LIVE\", \"url\": \"http://localhost:8090/live.mp3\", \"channel\": {\"id\": \"channel-1\"}}]}}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Stands in for the computation scheduler, so no poll runs until triggerActions or
     * advanceTimeBy is called.
     */
    private final TestScheduler polls = new TestScheduler();
    private PlayerApiServer server;
    private File tracks;
    private SingleScreenActivity activity;
    private RecyclerView list;
    private MusicTracksAdapter adapter;
    private UIObject object;

    @Before
    public void openMusicPreview() throws Exception {
        // Clearing the static instance gives each test a new PlayerManager, so no playback state
        // carries over from an earlier test.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", null);
        // HTTP calls run where they are made, live polls when the test moves the poll clock.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(scheduler -> polls);
        tracks = new File(data.getRoot(), "streams/stream-1/tracks.json");
        tracks.getParentFile().mkdirs();
        // Files.copy fails if the target exists; TemporaryFolder gives each test a new root, so
        // the copy always succeeds.
        Files.copy(Paths.get("stubs/player-api/streams/stream-1/tracks.json"), tracks.toPath());
        Files.write(new File(data.getRoot(), "application.json").toPath(), APPLICATION.getBytes());
        server = new PlayerApiServer(data.getRoot(), 8090).start();
        // The parsed application is set directly as well as being served.
        ApplicationManager.getInstance().setApplication(new Gson().fromJson(APPLICATION, Application.class));
        activity = Robolectric.buildActivity(SingleScreenActivity.class).setup().get();
        object = new UIObject(MusicPreview.TYPENAME, null);
        object.getAttributes().addAttribute(new UIAttribute("stream_id", "stream-1"));
        object.getAttributes().addAttribute(new UIAttribute("count", 8));
        activity.openView(object);
        // Idling the main looper applies whatever the view has posted before the list and its
        // adapter are read.
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) activity.findViewById(R.id.tracks_list);
        adapter = (MusicTracksAdapter) list.getAdapter();
    }

    @After
    public void stop() {
        server.stop();
        RxJavaHooks.reset();
    }

    @Test
    public void showsTheLiveTrackAndEightEarlierOnesWithPlaceholdersInTurn() {
        assertEquals("Harbour Lights", text(R.id.title));
        assertEquals("The Lanterns", text(R.id.description));
        assertEquals(Arrays.asList("Paper Boats", "Slow Train North", "Glass Meadow", "Copper Sky", "Late Bloom",
                "Salt and Honey", "Long Weekend", "Evening Static"), titles());
        // The first row's info has three parts joined by " • " where the second row's has two.
        assertEquals("Mira Vale • 3:18 • Single", row(0).info.getText().toString());
        assertEquals("Okra Jones • 4:22", row(1).info.getText().toString());
        // Rows 2 and 5 have images; the others get the four default placeholders in turn.
        String[] firstColors = {"#00D3FF", "#FFEB00", null, "#FF3B82", "#11F7FF", null, "#00D3FF", "#FFEB00"};
        // Rows 2 and 5 have images, so rows 0, 1, 3 and 4 take the four placeholder colours in
        // order, and rows 6 and 7 start again with the first two.
        for (int i = 0; i < 8; i++) {
            Drawable background = row(i).icon.getBackground();
            if (firstColors[i] == null) {
                assertNull(background);
            } else {
                // The first colour of the row's GradientDrawable background identifies which
                // placeholder it got.
                assertEquals(Color.parseColor(firstColors[i]), ((GradientDrawable) background).getColors()[0]);
            }
        }
    }

    @Test
    public void aNewLiveTrackMovesTheHeaderTrackToTheTopOfTheGrid() throws Exception {
        // The drawable objects are kept so the test can later check that each one moved with its
        // track.
        List<Drawable> before = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            before.add(row(i).icon.getBackground());
        }
        // Running the actions due at time zero makes the first poll; the file is unchanged, so
        // header and grid stay the same.
        polls.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harbour Lights", text(R.id.title));
        assertEquals("Paper Boats", titles().get(0));

        String json = new String(Files.readAllBytes(tracks.toPath()));
        // Replacing the array's opening bracket puts the new track first in the file, making it
        // the live track.
        Files.write(tracks.toPath(), ("[{\"id\": \"track-13\", \"name\": \"New Song\", \"artist\": \"Ada Fern\"}," + json.substring(1)).getBytes());
        // Moving the poll clock 30 s runs the next poll, which reads the rewritten file.
        polls.advanceTimeBy(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Three track requests: one when the view opened, one from triggerActions and one after
        // the 30 s advance.
        assertEquals(3, server.getRequests().stream().filter(path -> path.endsWith("/tracks")).count());
        assertEquals("New Song", text(R.id.title));
        // The former header track now heads the grid and Evening Static drops off the end, so
        // there are still 8 rows.
        assertEquals(Arrays.asList("Harbour Lights", "Paper Boats", "Slow Train North", "Glass Meadow", "Copper Sky",
                "Late Bloom", "Salt and Honey", "Long Weekend"), titles());
        // Rows 1 to 7 now hold the tracks that were at 0 to 6. assertSame shows each keeps its own
        // drawable instead of the placeholders being handed out again by position.
        for (int i = 0; i < 7; i++) {
            assertSame(before.get(i), row(i + 1).icon.getBackground());
        }
    }

    @Test
    public void tappingTheHeaderPlaysAndPausesTheStream() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8090/live.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
        List<EntryEvent.State> states = new ArrayList<>();
        PlayerManager.getInstance().subscribeToEntryEvents(event -> states.add(event.getState()));
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing after the idle drops any state delivered on subscribing, so the list starts
        // with the tap.
        states.clear();
        activity.findViewById(R.id.header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the 100 ms preparation delay has passed, the header shows LOADING.
        assertEquals("LOADING", activity.findViewById(R.id.play).getContentDescription());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the 100 ms preparation delay, the states read NONE, PREPARING, STARTED in that
        // order.
        assertEquals(Arrays.asList(EntryEvent.State.NONE, EntryEvent.State.PREPARING, EntryEvent.State.STARTED), states);
        assertEquals("PLAYING", activity.findViewById(R.id.play).getContentDescription());
        // A screen opened while its stream plays shows it playing.
        activity.openView(object);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PLAYING", activity.findViewById(R.id.play).getContentDescription());

        activity.findViewById(R.id.header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3, because NONE, PREPARING and STARTED fill indexes 0 to 2.
        assertEquals(EntryEvent.State.PAUSED, states.get(3));
        assertEquals("PAUSED", activity.findViewById(R.id.play).getContentDescription());
    }

    /**
     * Each call creates and binds a new holder instead of reading laid-out children, so any
     * position can be checked even if it is not on screen.
     */
    private MusicTracksAdapter.ViewHolder row(int position) {
        MusicTracksAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(row(i).title.getText().toString());
        }
        return titles;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
