/*
 * Opens one app screen under Robolectric and dumps what it shows, for inspection by hand rather
 * than as an assertion. run starts a local player API server on port 8090 (serving
 * stubs/player-api) unless told not to, and stops it in a finally block even when show throws.
 * show builds the activity, optionally opens a screen described by system properties, then drives
 * the main looper for a wall-clock period so that asynchronous work can land. After that it walks
 * the view tree for texts and draws the decor view into a PNG.
 */
package com.fenvitor.player.library;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

import playerapi.PlayerApiServer;

/**
 * The start (README): starts the player API stand-in (unless -Dapi=off), runs the app from its
 * manifest, prints what Initializer reports, opens the screen named by -Dscreen with the
 * attributes of the JSON file -Dattributes, idles the main looper, prints the texts on screen and
 * writes target/screen.png. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreenRunner {

    @Test
    public void run() throws Exception {
        // Only the exact value "off" skips the server; any other value, or none, starts it. The
        // null left behind is what the finally block checks before calling stop.
        PlayerApiServer server = "off".equals(System.getProperty("api")) ? null
                : new PlayerApiServer(new File("stubs/player-api"), 8090).start();
        try {
            // Subscribed before show() builds the activity, so the printed line can report an
            // initialization result that arrives while the looper is being idled.
            Initializer.getInstance().subscribe(initialized -> System.out.println("== initialized: " + initialized));
            show();
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private void show() throws Exception {
        SingleScreenActivity activity = Robolectric.buildActivity(SingleScreenActivity.class).setup().get();
        String screen = System.getProperty("screen");
        if (screen != null) {
            UIObject object = new UIObject(screen, null);
            String file = System.getProperty("attributes");
            if (file != null) {
                try (Reader reader = new FileReader(file)) {
                    // Gson turns the JSON object into a Map whose keys are Strings (which makes
                    // the cast below hold) and whose values are Gson's defaults: numbers become
                    // Double and nested objects become maps.
                    Map<?, ?> attributes = new Gson().fromJson(reader, Map.class);
                    for (Map.Entry<?, ?> attribute : attributes.entrySet()) {
                        object.getAttributes().addAttribute(new UIAttribute((String) attribute.getKey(), attribute.getValue()));
                    }
                }
            }
            activity.openView(object);
        }
        // Polls in real time: the main looper is idled every 100 ms until -Dwait milliseconds have
        // passed, so work posted from other threads gets run. For example, the default of 3000
        // gives about 30 idle passes.
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 3000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(root);
        // Uses the decor view's laid-out size; a view that was never laid out has size 0, and
        // createBitmap then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Android ignores the quality argument for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/screen.png");
    }

    /**
     * Walks the tree depth first in pre-order. A view that is INVISIBLE or GONE returns here
     * before its children are visited, so its whole subtree is left out. Empty texts are skipped,
     * and any TextView subclass such as a Button is printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
