/*
 * Keeps one BehaviorSubject of articles per source id. subscribe creates it on first use, attaches
 * the caller on the main thread and starts a fetch on an io thread. The fetched list goes to every
 * subscriber of that source; a failed fetch is only logged, and the last list stays. fetch
 * downloads the feed with the shared client, and parse turns its items into Articles.
 */
package com.fenvitor.player.library.managers.news;

import android.util.Log;
import android.util.Xml;

import com.fenvitor.player.library.managers.RetrofitUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * The articles of news sources, read from their RSS feeds; the latest list of each is kept.
 */
public class NewsManager {

    private static final String TAG = "NewsManager";
    private static final NewsManager instance = new NewsManager();

    private final Map<String, BehaviorSubject<List<Article>>> articlesBySource = new HashMap<>();

    public static NewsManager getInstance() {
        return instance;
    }

    /** Hands the source's latest articles to onArticles on the main thread, and fetches its feed again for all. */
    public synchronized Subscription subscribe(Source source, Action1<List<Article>> onArticles) {
        // Sources are keyed by id, so two Source objects with the same id share one list.
        BehaviorSubject<List<Article>> articles = articlesBySource.get(source.getId());
        if (articles == null) {
            articles = BehaviorSubject.create();
            articlesBySource.put(source.getId(), articles);
        }
        // A new subscriber gets the last list, if there is one, at once, and then every list that
        // a later fetch brings.
        Subscription subscription = articles.observeOn(AndroidSchedulers.mainThread()).subscribe(onArticles);
        Observable.fromCallable(() -> fetch(source))
                .subscribeOn(Schedulers.io())
                .subscribe(articles::onNext, error -> Log.d(TAG, "cannot read " + source.getUrl(), error));
        return subscription;
    }

    private List<Article> fetch(Source source) throws Exception {
        // A default client is used until RetrofitUtils.initialize has run.
        OkHttpClient client = RetrofitUtils.getClient() != null ? RetrofitUtils.getClient() : new OkHttpClient();
        // Parsing happens inside the try because closing the response closes the body stream.
        try (Response response = client.newCall(new Request.Builder().url(source.getUrl()).build()).execute()) {
            return parse(source, response.body().byteStream());
        }
    }

    /** The items of an RSS feed; the image is the url of an enclosure or of media:content or media:thumbnail. */
    private List<Article> parse(Source source, InputStream feed) throws Exception {
        // A new formatter is made for each call because SimpleDateFormat keeps state and fetches
        // can run at once on io threads. pubDate is read with English day and month names and a
        // numeric zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(feed, null);
        List<Article> articles = new ArrayList<>();
        Map<String, String> item = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // Tags before the first item, such as the channel's own title, are skipped because
            // item is still null.
            if (event == XmlPullParser.START_TAG && name.equals("item")) {
                item = new HashMap<>();
            } else if (event == XmlPullParser.START_TAG && item != null
                    && (name.equals("enclosure") || name.equals("content") || name.equals("thumbnail"))) {
                item.put("image", parser.getAttributeValue(null, "url"));
            } else if (event == XmlPullParser.START_TAG && item != null) {
                // nextText reads the element's text and leaves the parser on its end tag; if a tag
                // repeats, its last value is kept.
                item.put(name, parser.nextText());
            } else if (event == XmlPullParser.END_TAG && name.equals("item")) {
                // A missing or unparseable pubDate throws here and fails the whole fetch.
                articles.add(new Article(item.get("title"), item.get("link"), dateFormat.parse(item.get("pubDate")),
                        item.get("image"), item.get("description"), source));
                item = null;
            }
        }
        return articles;
    }
}
