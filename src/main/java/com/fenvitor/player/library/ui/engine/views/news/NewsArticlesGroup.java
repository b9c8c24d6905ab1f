/*
 * Keeps a sorted list of news articles gathered from several sources and feeds them, one by one,
 * into article preview components. registerNewsSource builds a SourceReader from the station_id
 * and sources attributes, and when it reports its sources, one NewsManager subscription per source
 * is opened. Each delivery replaces that source's articles, re-sorts the whole list and
 * repopulates the children through the view. clean ends the subscriptions and empties the list; it
 * and the update are synchronized, so they never interleave on one group.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class NewsArticlesGroup extends NewsBaseArticlesGroup {
    public static final String TYPENAME = "news_articles_group";
    private List<Article> articles = new ArrayList<>();
    /**
     * Filled with one subscription per reported source; clean unsubscribes them all and then sets
     * this field to null.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    public NewsArticlesGroup(AppCompatActivity activity, UIComponent component, FragmentManager fragmentManager, UIObject headerObject, UIObject bodyObject) {
        super(activity, component, fragmentManager, headerObject, bodyObject);

    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void registerNewsSource() {
        // Article subscriptions are opened only once the reader hands back its resolved sources.
        sourceReaderListener = (ArrayList<Source> sources) -> registerArticleSubscribers(sources);
        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
    }

    @Override
    public synchronized void clean() {
        super.clean();

        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
            subscriptions.clear();
            subscriptions = null;
        }
        articles.clear();
    }

    @Override
    protected void onHeaderClicked() {
        openView(new UIObject("news_list", this));
    }

    @Override
    protected void loadArticle(UIComponent component) {
        // articleIndex moves forward on each fill, so successive preview components get successive
        // articles. Once it passes the end of the list, any further components are left as they
        // were.
        if (articleIndex < articles.size()) {
            ((ArticlePreview) component).setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    private void registerArticleSubscribers(ArrayList<Source> sources) {
        log("registerArticleSubscribers for " + sources);
        for (Source source : sources) {
            Subscription subscription = NewsManager.getInstance().subscribe(source, (List<Article> newArticles) -> {
                updateArticlesBySource(source, newArticles);
            });
            subscriptions.add(subscription);
        }
    }

    private synchronized void updateArticlesBySource(Source source, List<Article> newArticles) {
        Log.d(TAG, "updateArticlesBySource->source: " + source + " new articles size:" + newArticles.size());

        //make a copy of the list in order to remove items
        ArrayList<Article> copyOfArticles = new ArrayList<>(articles);
        //remove old articles from the same source
        for (Article article : copyOfArticles) {
            // Articles with no source or no source type are never removed here. A match needs the
            // same type and an id that is equal when case is ignored.
            if (article.getSource() != null
                    && article.getSource().getType() != null
                    && source.getType() == article.getSource().getType()
                    && source.getId().equalsIgnoreCase(article.getSource().getId())) {
                articles.remove(article);
            }
        }
        //add new articles to the list
        articles.addAll(newArticles);
        //sort articles
        Collections.sort(articles);
        // Repopulation is posted through the view instead of run here, and it is skipped while
        // there is no view; the article list is updated either way.
        if (view != null && articles != null) {
            view.post(() -> populateChildren(childComponent));
        }
    }
}
