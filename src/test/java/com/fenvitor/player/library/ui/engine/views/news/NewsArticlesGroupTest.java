/*
 * Robolectric tests of a news group that merges articles from several RSS feeds into a fixed
 * number of previews, newest first. Setup writes two RSS files into a temporary folder served by a
 * local PlayerApiServer and opens a group of five previews on both sources. It waits until the
 * titles reach the expected order, which has an empty fifth preview since only four articles
 * exist. The tests rewrite a feed and subscribe to its source again through NewsManager to make it
 * emit. They then check the previews, check that clean stops further updates, and check that the
 * header opens the full list. Titles are found by walking the view tree.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import playerapi.PlayerApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewsArticlesGroupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlayerApiServer server;
    private SingleScreenActivity activity;
    private NewsArticlesGroup group;
    /**
     * Each article list delivered to the extra subscription made by triggerWorld, in arrival
     * order.
     */
    private final List<List<Article>> triggered = new ArrayList<>();
    /** Source ids differ by test, so no test sees the articles that NewsManager kept for another. */
    private static int run;

    /** Opens a group of 5 previews on two feeds of two articles each; the newest is at 04:00. */
    @Before
    public void openGroup() throws Exception {
        // Incremented before any source id is built, so the first test's ids end in 1.
        run++;
        folder.newFolder("news");
        feed("world", "World 3", 3, "World 1", 1);
        feed("sport", "Sport 4", 4, "Sport 2", 2);
        server = new PlayerApiServer(folder.getRoot(), 8090).start();
        activity = Robolectric.buildActivity(SingleScreenActivity.class).setup().get();
        UIObject object = new UIObject(NewsArticlesGroup.TYPENAME, null);
        object.getAttributes().addAttribute(new UIAttribute("station_id", "station-1"));
        object.getAttributes().addAttribute(new UIAttribute("count", 5.0));
        object.getAttributes().addAttribute(new UIAttribute("sources", Arrays.asList(source("world"), source("sport"))));
        group = new NewsArticlesGroup(activity, null, activity.getSupportFragmentManager(), object, null);
        ((ViewGroup) activity.findViewById(R.id.content_frame)).addView(group.createView());
        // Four articles ordered by hour, 04:00 down to 01:00, then an empty fifth preview.
        awaitTitles("Sport 4", "World 3", "Sport 2", "World 1", "");
    }

    @After
    public void close() {
        group.clean();
        server.stop();
    }

    @Test
    public void anEmissionReplacesOnlyItsSourcesArticlesAndLeavesTheRestOfThePreviews() throws Exception {
        feed("world", "World 5", 5);
        triggerWorld();
        awaitTitles("World 5", "Sport 4", "Sport 2", "World 1", "");
    }

    @Test
    public void cleanUnsubscribesOnce() throws Exception {
        // The group's log lines are counted before cleaning; the same count after a new emission
        // shows that the group handled nothing more.
        int updates = ShadowLog.getLogsForTag("NewsArticlesGroup").size();
        group.clean();
        // Cleaning twice must not fail.
        group.clean();
        feed("world", "World 5", 5);
        triggerWorld();
        // Waits for a second delivery holding the single new article, so the feed has been fetched
        // again before the log is counted.
        await(() -> triggered.size() == 2 && triggered.get(1).size() == 1);
        assertEquals(updates, ShadowLog.getLogsForTag("NewsArticlesGroup").size());
    }

    @Test
    public void tappingTheHeaderOpensTheListOfAllArticles() {
        activity.findViewById(R.id.news_header).performClick();
        assertTrue(activity.findViewById(R.id.news_list_items).isShown());
        // The full list holds only the four real articles, without the empty fifth slot.
        assertEquals(Arrays.asList("Sport 4", "World 3", "Sport 2", "World 1"), titles(activity.findViewById(R.id.content_frame), new ArrayList<>()));
        assertEquals("News", activity.getTitle().toString());
    }

    /** Subscribes once more to the world source, which fetches its feed again for every subscriber. */
    private void triggerWorld() {
        // The id carries run so that it matches the source given to the group in this test.
        NewsManager.getInstance().subscribe(new Source("world" + run, Source.TypeEnum.RSS, "http://localhost:8090/news/world.xml"), triggered::add);
    }

    /**
     * Items come as pairs of a title and an hour.
     */
    private void feed(String name, Object... items) throws Exception {
        StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel>");
        for (int i = 0; i < items.length; i += 2) {
            // The hour is written after a fixed "0", so only hours 0 to 9 form a valid time.
            rss.append("<item><title>").append(items[i]).append("</title><pubDate>Tue, 07 May 2024 0")
                    .append(items[i + 1]).append(":00:00 +0000</pubDate></item>");
        }
        Files.write(new File(folder.getRoot(), "news/" + name + ".xml").toPath(), rss.append("</channel></rss>").toString().getBytes());
    }

    private static Map<String, String> source(String id) {
        // The ids get run appended, so each test uses sources that NewsManager has not seen
        // before.
        return Map.of("id", id + run, "type", "RSS", "url", "http://localhost:8090/news/" + id + ".xml");
    }

    private void awaitTitles(String... expected) throws InterruptedException {
        // await gives up silently after its tries, so the following assertEquals turns a timeout
        // into a failure that shows the actual titles.
        await(() -> titles(activity.findViewById(R.id.content_frame), new ArrayList<>()).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), titles(activity.findViewById(R.id.content_frame), new ArrayList<>()));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 tries, 50 ms apart, about 5 s in all; idling the main looper after each
        // sleep lets posted results reach the views.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Walks the tree depth first and adds the text of each article_title view to found, in layout
     * order.
     */
    private static List<String> titles(View view, List<String> found) {
        if (view.getId() == R.id.article_title) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            titles(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
