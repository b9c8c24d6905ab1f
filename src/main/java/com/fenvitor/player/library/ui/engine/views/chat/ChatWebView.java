/*
 * Shows the terms-and-conditions page in a WebView with agree and disagree buttons, as a screen
 * built by the UI engine. createUIObject stores a ChatEulaEvent in the object's private params,
 * and the constructor reads it back under the same key. Tapping agree posts that event on
 * ChatEulaBus and then goes back, while disagree only goes back. The page URL and all visible
 * texts come from StringsManager.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

public class ChatWebView extends UIComponent {

    public static final String TYPENAME = "chat_web_view";
    private static final String PARAM_CHAT_EULA_EVENT = "chat_eula_event";

    /**
     * Event handed in through createUIObject; it is posted only on agree, so nothing is posted
     * when the user disagrees.
     */
    private ChatEulaBus.ChatEulaEvent event;

    public ChatWebView(final AppCompatActivity activity,
                       final UIComponent parent,
                       final FragmentManager fragmentManager,
                       final UIObject uiObject,
                       final UIObject layoutObject) {
        super(activity, parent, fragmentManager, uiObject, layoutObject);
        // The attribute must hold a ChatEulaEvent, as stored by createUIObject, or this cast
        // fails.
        event = (ChatEulaBus.ChatEulaEvent) getUIAttribute(PARAM_CHAT_EULA_EVENT).getValue();
    }

    @Override
    protected View generateView() {
        View group = getLayoutInflater().inflate(R.layout.an_chat_webview, null);

        TextView title = (TextView) group.findViewById(R.id.title);
        title.setText(StringsManager.getInstance().getString(R.string.an_eula));

        TextView agreeBtn = (TextView) group.findViewById(R.id.agreeBtn);
        agreeBtn.setText(StringsManager.getInstance().getString(R.string.an_agree));
        // The event is posted before goBack, so listeners receive the agreement before this screen
        // is left.
        agreeBtn.setOnClickListener(v -> {
            ChatEulaBus.getInstance().post(event);
            goBack();
        });

        TextView disagreeBtn = (TextView) group.findViewById(R.id.disagreeBtn);
        disagreeBtn.setText(StringsManager.getInstance().getString(R.string.an_disagree));
        disagreeBtn.setOnClickListener(v -> goBack());

        String url = StringsManager.getInstance().getString(R.string.an_terms_and_conditions_url);
        WebView chatWebView = (WebView) group.findViewById(R.id.webView);
        chatWebView.setWebChromeClient(new WebChromeClient() {});
        // Each clicked link is logged, loaded into this same view, and answered with true, telling
        // the WebView the navigation was handled here.
        chatWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
                return true;
            }

        });

        // Settings are applied before loadUrl so the first page already loads with JavaScript on
        // and extra windows off.
        chatWebView.getSettings().setSupportMultipleWindows(false);
        chatWebView.getSettings().setGeolocationEnabled(true);
        chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setLoadWithOverviewMode(true);
        chatWebView.loadUrl(url);

        return group;
    }

    /**
     * Builds the UIObject that opens this screen; the handler is stored under the private key the
     * constructor reads, so it becomes the event posted on agree.
     */
    public static UIObject createUIObject(UIComponent parent, ChatEulaBus.ChatEulaEvent handler) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute(PARAM_CHAT_EULA_EVENT, handler));
        return uiObject;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        // Title reported to the engine for this screen, separate from the an_eula text placed in
        // the layout's own title view.
        return StringsManager.getInstance().getString(R.string.an_eula_agreeement);
    }
}
