package com.fenvitor.player.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvitor.player.library.managers.Initializer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import playerapi.PlayerApiServer;
import rx.Subscription;

/**
 * Test rule: drops the Initializer around each test, runs the player API stand-in on 8090 on demand.
 */
public class PlayerApiRule extends ExternalResource {

    private PlayerApiServer server;

    public PlayerApiServer start() throws IOException {
        server = new PlayerApiServer(new File("stubs/player-api"), 8090).start();
        return server;
    }

    /** Starts the stand-in and loads the application config, so that activities started next hear true. */
    public void initialize() throws IOException {
        start();
        List<Boolean> results = new ArrayList<>();
        Subscription subscription = Initializer.getInstance().subscribe(results::add);
        results.clear(); // the last result of an earlier test, replayed
        waitFor(() -> results.contains(true));
        subscription.unsubscribe();
    }

    @Override
    protected void before() {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the progress circle never ends
        Initializer.clean();
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
        Initializer.clean();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
