/*
 * Hosts every screen in one activity. openView looks up the component class for a UIObject's type
 * name, builds it by reflection, pushes it on a stack and puts its view in the content frame.
 * goBack and the back key pop the stack and show the view under it, and they finish the activity
 * once the stack is empty. On creation it hands the ads container to AdsManager and subscribes to
 * the Initializer result. A failure pushes the initialization-failed screen unless it is already
 * on top; a success closes that screen and then loads the station's ad config and bottom banner.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.chat.ChatWebView;
import com.fenvitor.player.library.ui.engine.views.ctl.InitializationFailedView;
import com.fenvitor.player.library.ui.engine.views.music.MusicPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/**
 * The host of the screens: keeps a stack of UIComponents and shows the top one in its content
 * frame.
 */
public class SingleScreenActivity extends AppCompatActivity {

    private static final String TAG = "SingleScreenActivity";

    /** The screens by their TYPENAME. */
    private static final Map<String, Class<? extends UIComponent>> SCREENS = new HashMap<>();
    static {
        // Only type names listed here can be opened, and openView logs and ignores any other. Each
        // class needs the five-argument constructor that openView looks up.
        SCREENS.put(ChatWebView.TYPENAME, ChatWebView.class);
        SCREENS.put(InitializationFailedView.TYPENAME, InitializationFailedView.class);
        SCREENS.put(MusicPreview.TYPENAME, MusicPreview.class);
        SCREENS.put(NewsArticlesGroup.TYPENAME, NewsArticlesGroup.class);
        SCREENS.put(NewsList.TYPENAME, NewsList.class);
    }

    /**
     * Used as a stack: push, peek and poll all work on the head, so the head is the visible
     * screen.
     */
    private final Deque<UIComponent> components = new ArrayDeque<>();
    private ViewGroup content;
    private Subscription initialization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_single_screen);
        content = (ViewGroup) findViewById(R.id.content_frame);
        AdsManager.getInstance().setAdsContainer((RelativeLayout) findViewById(R.id.ads_container));
        initialization = Initializer.getInstance().subscribe(success -> {
            // Checked on every result, so a repeated failure does not stack a second failed
            // screen, and a success closes the failed screen only while it is on top.
            boolean failedScreenOnTop = !components.isEmpty()
                    && InitializationFailedView.TYPENAME.equals(components.peek().getTYPENAME());
            if (success) {
                if (failedScreenOnTop) {
                    closeTop();
                }
                // Set up once the station's ad config is downloaded. The bottom banner comes after,
                // so its label is shown with it (AdsManager shows a later config without it).
                Station station = ApplicationManager.getInstance().getLastStation();
                // Ads are set up only after this station's config arrives. If the request fails,
                // the error is only logged and neither the configs nor the bottom banner are set
                // up.
                AdsManager.getInstance().getStationConfig(station.getId()).subscribe(config -> {
                    AdsManager.getInstance().setupStationConfigs(this, station);
                    AdsManager.getInstance().loadBottomBanner((ViewGroup) findViewById(R.id.bottom_banner),
                            (TextView) findViewById(R.id.bottom_banner_label));
                }, error -> Log.w(TAG, "no ad config for station " + station.getId(), error));
            } else if (!failedScreenOnTop) {
                // The failed screen is opened with no parent component.
                openView(new UIObject(InitializationFailedView.TYPENAME, null));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the Initializer subscription so its callback no longer reaches this destroyed
        // activity.
        initialization.unsubscribe();
        super.onDestroy();
    }

    /** Creates the component for the object's TYPENAME and shows it on top of the stack. */
    public void openView(UIObject object) {
        Class<? extends UIComponent> type = SCREENS.get(object.getTypeName());
        if (type == null) {
            Log.w(TAG, "no screen for " + object.getTypeName());
            return;
        }
        try {
            // The lookup needs a public constructor with exactly these parameter types. A missing
            // constructor, or one that throws, ends in IllegalStateException. Screens opened here
            // always get a null layout object.
            UIComponent component = type.getConstructor(AppCompatActivity.class, UIComponent.class,
                    android.support.v4.app.FragmentManager.class, UIObject.class, UIObject.class)
                    .newInstance(this, object.getParent(), getSupportFragmentManager(), object, null);
            // Pushed before createView, so the component is already on top of the stack while its
            // view is built.
            components.push(component);
            show(component.createView(), component);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot open " + object.getTypeName(), e);
        }
    }

    /** Cleans and pops the top component; finishes when none is left. */
    public void goBack() {
        if (!closeTop()) {
            finish();
        }
    }

    /** Cleans and pops the top component and shows the one under it; false when none is left. */
    private boolean closeTop() {
        // poll returns null on an empty stack, so with no screen open this only clears the frame
        // and returns false.
        UIComponent top = components.poll();
        if (top != null) {
            top.clean();
        }
        UIComponent previous = components.peek();
        if (previous == null) {
            content.removeAllViews();
            return false;
        }
        // The view kept by the component below is shown again as it was, not rebuilt, since
        // covering a component does not clean it.
        show(previous.getView(), previous);
        return true;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void show(android.view.View view, UIComponent component) {
        content.removeAllViews();
        // The view fills the frame, and the activity title follows the component being shown.
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle(component.getTitle());
    }
}
