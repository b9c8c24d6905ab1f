/*
 * Fills a vertical list with article previews pulled one by one from the parent news group, which
 * must be a NewsBaseArticlesGroup or the cast fails. The group's articleIndex is the cursor shared
 * by this loop and loadArticle, and the screen's title comes from the parent.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

/**
 * The `news_list` screen: all the articles of its parent, the news group that opens it.
 */
public class NewsList extends UIComponent {

    public static final String TYPENAME = "news_list";

    public NewsList(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject layoutObject) {
        super(activity, parent, fragmentManager, uiObject, layoutObject);
    }

    @Override
    protected View generateView() {
        View list = getLayoutInflater().inflate(R.layout.an_news_list, null);
        LinearLayout items = (LinearLayout) list.findViewById(R.id.news_list_items);
        NewsBaseArticlesGroup group = (NewsBaseArticlesGroup) parent;
        group.articleIndex = 0;
        // Runs only while loadArticle leaves articleIndex above its value before the call, and
        // adds a preview only then. If two articles move it 0→1 and 1→2, both previews are added;
        // the third call leaves it at 2, so that preview is dropped and the loop ends.
        for (int loaded = -1; loaded < group.articleIndex; ) {
            loaded = group.articleIndex;
            ArticlePreview preview = new ArticlePreview(activity, this, fragmentManager, new UIObject(ArticlePreview.TYPENAME, this), null);
            View previewView = preview.createView();
            group.loadArticle(preview);
            if (group.articleIndex > loaded) {
                items.addView(previewView);
            }
        }
        return list;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        return parent.getTitle();
    }
}
