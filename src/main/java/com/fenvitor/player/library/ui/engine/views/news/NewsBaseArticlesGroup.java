/*
 * Builds a news group from a header showing the title and a body of ArticlePreview children, and
 * keeps those children in childComponent. The number of children comes from "count", with 3 when
 * it is unset. Once the view exists, onViewCreated calls registerNewsSource. Subclasses decide
 * where articles come from, what a header click does and how loadArticle fills each preview.
 * populateChildren resets articleIndex to 0 and then asks for one article per component, in order.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.List;

/**
 * A news group: a header and a body of "count" article previews filled through loadArticle.
 */
public abstract class NewsBaseArticlesGroup extends UIComponent {

    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected SourceReader sourceReader;
    protected int articleIndex;
    protected List<UIComponent> childComponent = new ArrayList<>();

    public NewsBaseArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject layoutObject) {
        super(activity, parent, fragmentManager, uiObject, layoutObject);
    }

    @Override
    protected View generateView() {
        View group = getLayoutInflater().inflate(R.layout.an_news_articles_group, null);
        TextView header = (TextView) group.findViewById(R.id.news_header);
        header.setText(getTitle());
        header.setOnClickListener(v -> onHeaderClicked());
        LinearLayout body = (LinearLayout) group.findViewById(R.id.news_body);
        // The count is read again on each pass of the loop, and a count of 0 or less leaves the
        // body empty. Each preview gets this group as its parent and no layout object.
        for (int i = 0; i < getUIAttributeIntValue("count", 3); i++) {
            ArticlePreview preview = new ArticlePreview(activity, this, fragmentManager, new UIObject(ArticlePreview.TYPENAME, this), null);
            body.addView(preview.createView());
            childComponent.add(preview);
        }
        return group;
    }

    @Override
    protected void onViewCreated() {
        registerNewsSource();
    }

    @Override
    public String getTitle() {
        // Falls back to the localized news string when no title attribute is set.
        return getUIAttributeStringValue("title", getContext().getString(R.string.an_news));
    }

    /** Fills the components with the articles from the first one on. */
    protected void populateChildren(List<UIComponent> components) {
        articleIndex = 0;
        for (UIComponent component : components) {
            loadArticle(component);
        }
    }

    public abstract void registerNewsSource();

    protected abstract void onHeaderClicked();

    protected abstract void loadArticle(UIComponent component);
}
