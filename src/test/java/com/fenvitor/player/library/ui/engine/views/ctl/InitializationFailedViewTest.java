/*
 * Robolectric tests of the screen shown when startup initialization fails. Setup records every
 * Initializer result and every MediaPlayer created. It then builds the activity while the API
 * server is not started and waits until a failed result has arrived and the progress circle is
 * laid out. The tests check the screen's texts and a retry that succeeds once the server starts.
 * They also cover a retry that is still hanging when the button is tapped again, the play button's
 * handling of the default live stream, and an empty default URL. After each test the subscription
 * is dropped before the activity is destroyed.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import static com.fenvitor.player.library.PlayerApiRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.PlayerApiRule;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.github.jorgecastilloprz.FABProgressCircle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class InitializationFailedViewTest {

    @Rule
    public final PlayerApiRule api = new PlayerApiRule();
    /**
     * Initializer results in arrival order, false for a failed start and true for a successful
     * one.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Shadows of the MediaPlayers created since setup began; the play test takes the last one as
     * the live stream's player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Subscription subscription;
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;

    /** Starts the app with the API stand-in not answering and waits for the failed screen. */
    @Before
    public void startWithoutTheApi() {
        // Registered before the activity is built, so a player created while the screen is being
        // set up is captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        subscription = Initializer.getInstance().subscribe(results::add);
        results.clear(); // the last result of an earlier test, replayed
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        // Tests click retry and attach a listener to the circle, so setup waits for both the
        // failed result and a laid-out circle, which need not arrive together.
        waitFor(() -> results.contains(false) && activity.findViewById(R.id.fab_circle) != null
                && activity.findViewById(R.id.fab_circle).isLaidOut());
        // Cleared again so each test counts only the results of its own retries; the second test's
        // wait for exactly 2 results relies on this.
        results.clear();
    }

    @After
    public void stop() {
        // Dropping the subscription first stops the shared Initializer from adding results to this
        // test's list after the activity is gone.
        subscription.unsubscribe();
        controller.destroy();
    }

    @Test
    public void failedStartShowsTheFailedScreenAndASuccessfulRetryClosesIt() throws Exception {
        assertEquals("Player Radio", text(R.id.station_name));
        assertEquals("Could not connect. Check your network and retry.", text(R.id.error_message));
        assertEquals("Listen to the live stream while the station is offline", text(R.id.ctl_message));
        assertEquals(View.GONE, activity.findViewById(R.id.ctl_button).getVisibility());

        // Starting the server before the tap is what lets this retry succeed.
        api.start();
        activity.findViewById(R.id.refresh_btn).performClick();
        waitFor(() -> results.contains(true));
        assertEquals("station-1", ApplicationManager.getLastStationId());
        // On success the failed screen is removed: its retry button is gone and the content frame
        // is empty, yet the activity itself stays open.
        assertNull(activity.findViewById(R.id.refresh_btn));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedRetryStopsTheCircleAndTheNextTapRetries() throws Exception {
        // A one-element array lets the listener lambda set a flag that the test can read
        // afterwards.
        boolean[] stopped = {false};
        ((FABProgressCircle) activity.findViewById(R.id.fab_circle)).attachListener(() -> stopped[0] = true);
        View retry = activity.findViewById(R.id.refresh_btn);
        // A plain socket on the server's port accepts the connection but never replies, so the
        // retry stays in progress until the try block closes the socket.
        try (ServerSocket silent = new ServerSocket(8090)) { // takes the request, never answers
            retry.performClick();
            Initializer retrying = Initializer.getInstance();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the circle turns after 150 ms
            retry.performClick();
            assertSame("a tap while a retry runs is ignored", retrying, Initializer.getInstance());
        } // closing it fails the request
        // The listener firing shows the circle has stopped; the wait also needs the failed result
        // from the hanging retry.
        waitFor(() -> results.contains(false) && stopped[0]);
        // A failed retry keeps the same failed screen and button rather than opening a new one.
        assertSame(retry, activity.findViewById(R.id.refresh_btn));

        Initializer retried = Initializer.getInstance();
        // Once the earlier retry has failed, a tap creates a new Initializer. Results then reach
        // size 2: one false from the hanging retry plus the result of this one.
        retry.performClick();
        assertNotSame(retried, Initializer.getInstance());
        waitFor(() -> results.size() == 2);
        activity.goBack(); // failed results open no second failed screen
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playButtonTogglesTheDefaultLiveStream() {
        // The shadow player only plays sources that have media info; here the duration is 60000 ms
        // and the preparation delay is 100 ms.
        DataSource live = DataSource.toDataSource("http://localhost:8090/live.mp3");
        ShadowMediaPlayer.addMediaInfo(live, new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        ImageView play = activity.findViewById(R.id.play_button);
        play.performClick();
        // The player is still preparing right after the tap; the wait lets the 100 ms preparation
        // delay pass so it reaches STARTED.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        assertEquals(live, player.getDataSource());
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(R.drawable.p_u_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Advancing 61 s runs past the 60 s duration, so the player reaches PLAYBACK_COMPLETED
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
        play.performClick(); // reset first, so the used player takes the URL again
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);

        // A tap while playing resets the player to IDLE and turns the icon back to play.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        assertEquals(R.drawable.p_u_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        activity.goBack(); // closing the screen stops and releases the stream's player
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void emptyDefaultUrlHidesTheMessageAndThePlayButton() {
        // commit() writes synchronously, so the view opened next reads the empty URL.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(InitializationFailedView.KEY_DEFAULT_LIVE_URL, "").commit();
        // A fresh failed screen is opened by type name because the one from setup was built before
        // the preference changed.
        activity.openView(new UIObject(InitializationFailedView.TYPENAME, null));
        assertEquals(View.GONE, activity.findViewById(R.id.ctl_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
