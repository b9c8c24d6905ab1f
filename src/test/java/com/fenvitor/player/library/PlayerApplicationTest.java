/*
 * Robolectric tests of what PlayerApplication sets up at start: two notification channels and
 * AppStateManager's interstitial visibility stream. Each visibility test subscribes a list
 * collector before building an activity, then steps the main looper's clock to check the emitted
 * values and toast counts.
 */
package com.fenvitor.player.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;

import com.aerserv.sdk.view.ASWebviewInterstitialActivity;
import com.fenvitor.player.library.managers.AppStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerApplicationTest {

    @Test
    public void startCreatesTheMediaAndInfoChannels() {
        Context app = RuntimeEnvironment.getApplication();
        // The channels are only read here, never created, so the application's own startup must
        // have made them.
        assertTrue(app instanceof PlayerApplication);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel media = manager.getNotificationChannel("media");
        assertEquals(NotificationManager.IMPORTANCE_LOW, media.getImportance());
        assertEquals("Player Radio", media.getName());
        assertEquals("Playback and station news", media.getDescription());
        assertFalse(media.shouldShowLights());

        NotificationChannel info = manager.getNotificationChannel("info");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, info.getImportance());
        // Both channels share one description, while only the media channel's name is checked.
        assertEquals("Playback and station news", info.getDescription());
        assertTrue(info.shouldShowLights());
        assertEquals(Color.BLUE, info.getLightColor());
        assertTrue(info.shouldVibrate());
        assertArrayEquals(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}, info.getVibrationPattern());
    }

    @Test
    public void interstitialActivityFirstStartedAndLastStoppedSetsInterstitialVisibilityAndTheToast() {
        // Subscribed before the activity is built so that the TRUE emitted as it starts is caught.
        List<Boolean> visible = interstitialValues();
        ActivityController<ASWebviewInterstitialActivity> interstitial =
                Robolectric.buildActivity(ASWebviewInterstitialActivity.class).setup();
        assertEquals(Boolean.TRUE, last(visible));
        // While it is visible, the "advertisement" toast shows after 1 s and again every 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Toasts at 1 s and 3 s both fall within the 3 s idled, giving 2.
        assertEquals(2, ShadowToast.shownToastCount());
        // Pausing and stopping the only started activity brings the value back to FALSE.
        interstitial.pause().stop();
        assertEquals(Boolean.FALSE, last(visible));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The count staying at 2 through another 3 s shows that the repeating toast stopped along
        // with visibility.
        assertEquals(2, ShadowToast.shownToastCount());

        int seen = visible.size();
        // A plain Activity starting and stopping must add no values, so only the interstitial
        // activity counts.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertEquals(seen, visible.size());
    }

    @Test
    public void configurationChangeIsNotLeaving() {
        List<Boolean> visible = interstitialValues();
        ActivityController<ASWebviewInterstitialActivity> interstitial =
                Robolectric.buildActivity(ASWebviewInterstitialActivity.class).setup();
        // A copy of the current configuration with only the orientation changed.
        Configuration landscape = new Configuration(interstitial.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating must leave the last value TRUE; FALSE should come only with the real pause and
        // stop below.
        interstitial.configurationChange(landscape);
        assertEquals(Boolean.TRUE, last(visible));
        interstitial.pause().stop();
        assertEquals(Boolean.FALSE, last(visible));
    }

    private static List<Boolean> interstitialValues() {
        List<Boolean> values = new ArrayList<>();
        AppStateManager.getInstance().getInterstitialObservable().subscribe(values::add);
        return values;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was emitted, which fails the test.
     */
    private static Boolean last(List<Boolean> values) {
        return values.get(values.size() - 1);
    }
}
