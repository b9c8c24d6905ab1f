/*
 * Robolectric tests of the chat terms screen. Before each test the app is initialized, an activity
 * is built, ChatEulaBus is subscribed so posted events land in a list, and a ChatWebView is opened
 * for one shared event. The tests check the screen's labels, title and loaded page. They check
 * that Agree posts that same event and closes the activity, and that Disagree posts nothing and
 * only goes back one view. A last test checks that UIComponent's attribute helpers parse stored
 * values or return the fallback they are given.
 */
package com.fenvitor.player.library.ui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvitor.player.library.PlayerApiRule;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.chat.ChatEulaBus;
import com.fenvitor.player.library.ui.engine.views.chat.ChatWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatWebViewTest {

    @Rule
    public final PlayerApiRule api = new PlayerApiRule();
    private SingleScreenActivity activity;
    /**
     * The one event handed to the view; the agree test checks that this exact instance, not an
     * equal one, is what reaches the bus.
     */
    private final ChatEulaBus.ChatEulaEvent event = new ChatEulaBus.ChatEulaEvent();
    private final List<ChatEulaBus.ChatEulaEvent> posted = new ArrayList<>();

    @Before
    public void openChat() throws Exception {
        api.initialize(); // an app that failed to initialize would show its failed screen under the chat
        activity = Robolectric.buildActivity(SingleScreenActivity.class).setup().get();
        // Subscribing before the view opens means any click in a test is recorded; JUnit builds a
        // new test instance per test, so each test starts with an empty list.
        ChatEulaBus.getInstance().observe().subscribe(posted::add);
        activity.openView(ChatWebView.createUIObject(null, event));
    }

    @Test
    public void showsTheTermsPageWithItsButtons() {
        assertEquals("Terms of use", text(R.id.title));
        assertEquals("Agree", text(R.id.agreeBtn));
        assertEquals("Disagree", text(R.id.disagreeBtn));
        assertEquals("Chat terms", activity.getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://localhost:8090/terms.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void agreePostsTheEventAndGoesBack() {
        activity.findViewById(R.id.agreeBtn).performClick();
        assertEquals(1, posted.size());
        assertSame(event, posted.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeOnlyGoesBack() {
        // A second copy of the view is opened on top of the first. The first Disagree therefore
        // closes only the top copy and the activity stays open, and the second Disagree leaves
        // nothing to go back to, so the activity finishes.
        activity.openView(ChatWebView.createUIObject(null, event));
        activity.findViewById(R.id.disagreeBtn).performClick();
        assertTrue(posted.isEmpty());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.disagreeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void attributeHelpersFallBackToDefaultsAndParseColours() {
        UIObject object = new UIObject("any", null);
        object.getAttributes().addAttribute(new UIAttribute("colour", "#FF0000"));
        object.getAttributes().addAttribute(new UIAttribute("count", 3.0));
        // An anonymous subclass with no view of its own is enough to call the attribute helpers
        // directly.
        UIComponent component = new UIComponent(activity, null, null, object, null) {
            @Override
            protected View generateView() {
                return null;
            }

            @Override
            public String getTYPENAME() {
                return "any";
            }
        };
        assertEquals(Color.RED, component.getColorUIAttribute("colour", 0));
        assertEquals(7, component.getColorUIAttribute("missing", 7));
        // The attribute is stored as the double 3.0, yet the int helper gives 3 and the string
        // helper gives "3", not "3.0".
        assertEquals(3, component.getUIAttributeIntValue("count", 8));
        assertEquals("3", component.getUIAttributeStringValue("count", null));
        assertNull(component.getUIAttributeStringValue("missing", null));
        ArrayList<String> fallback = new ArrayList<>();
        // assertSame proves the caller's own fallback list is returned for a missing key, not a
        // new or copied one.
        assertSame(fallback, component.getUIAttributeStringListValue("missing", fallback));
    }

    /**
     * Casts the found view to TextView, so an id that belongs to another kind of view fails with a
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
