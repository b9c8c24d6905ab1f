/*
 * Component that inflates an article preview layout. Once setContent gets an Article, it writes
 * the title, a medium date with short time in the default locale, and the image loaded through
 * GlideManager.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.text.DateFormat;

/**
 * Shows an article's title, date and image.
 */
public class ArticlePreview extends UIComponent {

    public static final String TYPENAME = "article_preview";

    public ArticlePreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject layoutObject) {
        super(activity, parent, fragmentManager, uiObject, layoutObject);
    }

    @Override
    protected View generateView() {
        // Inflated with no parent, so the layout root's own layout parameters are ignored.
        return getLayoutInflater().inflate(R.layout.an_article_preview, null);
    }

    /**
     * Looks its widgets up in view, so it must run after the view exists; NewsList creates the
     * view before passing the preview on.
     */
    public void setContent(Article article) {
        ((TextView) view.findViewById(R.id.article_title)).setText(article.getTitle());
        ((TextView) view.findViewById(R.id.article_date)).setText(
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(article.getDate()));
        GlideManager.getGlide(getContext(), article.getImage()).into((ImageView) view.findViewById(R.id.article_image));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
