/*
 * Shown when app initialization fails, this screen displays the app name, an offline network
 * error, the launcher icon with a blurred copy behind it, and a retry button with a progress ring.
 * A retry tap shows the ring and restarts the Initializer. A subscription made on the first layout
 * stops the ring and re-enables retry when a false result arrives. When a default live URL is
 * configured, a play button streams it through a MediaPlayerStateWrapper, toggling between start
 * and stop. clean drops the subscription and releases that player.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.StringUtil;
import com.bumptech.glide.request.RequestOptions;
import com.github.jorgecastilloprz.FABProgressCircle;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Subscription;
import rx.functions.Action1;

public class InitializationFailedView extends UIComponent {

    public static final String TYPENAME = "call_to_listen_view";
    /**
     * Preference key for the offline stream URL; when it is absent, the cfg_default_live_url
     * resource is used.
     */
    public static final String KEY_DEFAULT_LIVE_URL = "default_live_url";

    private FloatingActionButton retryBtn;
    private ImageView backgroundPoster;
    private ImageView stationLogo;
    private FABProgressCircle fabProgressCircle;
    private TextView stationName;
    private TextView errorMessage;
    private Subscription initSubscription;
    /**
     * True from a retry tap until the Initializer reports false; while it is set, further retry
     * taps are ignored.
     */
    private boolean isRefreshing = false;
    private TextView ctlButton;
    private TextView ctlMessage;
    private SharedPreferences sharedPreferences;
    private ImageView playButton;

    public InitializationFailedView(final AppCompatActivity activity,
                                    final UIComponent parent,
                                    final FragmentManager fragmentManager,
                                    final UIObject int_params,
                                    final UIObject params) {
        super(activity, parent, fragmentManager, int_params, params);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_call_to_listen, null, false);

        retryBtn = (FloatingActionButton) v.findViewById(R.id.refresh_btn);
        backgroundPoster = (ImageView) v.findViewById(R.id.background_poster);
        stationLogo = (ImageView) v.findViewById(R.id.station_logo);
        fabProgressCircle = (FABProgressCircle) v.findViewById(R.id.fab_circle);
        stationName = (TextView) v.findViewById(R.id.station_name);
        errorMessage = (TextView) v.findViewById(R.id.error_message);
        playButton = (ImageView) v.findViewById(R.id.play_button);

        // Must run after playButton is looked up above, since it hides or wires that button.
        showCTLInformation(v);

        setStrings();
        setClickListeners();
        loadContent();

        return v;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // getting a listener here as there is no callback when view appears on screen
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout changes fire many times; the null check makes only the first one
                // subscribe.
                if (initSubscription == null) {
                    initSubscription = Initializer.getInstance()
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean){
                                    log("initialize result", aBoolean.toString());
                                    // Only a failure is handled here: it clears the busy flag and
                                    // finishes the ring so retry works again. A true result
                                    // changes nothing in this view.
                                    if (!aBoolean) {
                                        isRefreshing = false;
                                        fabProgressCircle.beginFinalAnimation();
                                    }
                                }
                            });
                }
            }
        });
    }

    private void showCTLInformation(View v) {
        ctlButton = (TextView) v.findViewById(R.id.ctl_button);
        ctlMessage = (TextView) v.findViewById(R.id.ctl_message);

        final String url = sharedPreferences.getString(KEY_DEFAULT_LIVE_URL, getContext().getString(R.string.cfg_default_live_url));
        // The CTL button is hidden in both branches; only the message and play button depend on
        // the URL.
        ctlButton.setVisibility(View.GONE);

        // An empty URL leaves nothing to play offline, so the message and play button are hidden
        // and no click listener is set.
        if(StringUtil.isStringEmpty(url)) {
            ctlMessage.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        } else {
            ctlMessage.setText(StringsManager.getInstance().getString(R.string.an_listen_message_offline));
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While started, the player is stopped and reset and the play icon returns. In
                    // any other state it is reset, pointed at the URL and prepared asynchronously,
                    // and onPrepared then sets the pause icon.
                    if(stateWrapper.getState() == MediaPlayerStateWrapper.State.STARTED) {
                        stateWrapper.stop();
                        stateWrapper.reset();
                        playButton.setImageResource(R.drawable.p_u_play);
                    } else {
                        stateWrapper.reset();
                        stateWrapper.setDataSource(url);
                        stateWrapper.prepareAsync();
                    }
                }
            });
        }
    }

    /**
     * Player for the offline stream, shared by the play button listener and clean.
     */
    MediaPlayerStateWrapper stateWrapper = new MediaPlayerStateWrapper() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
            // playButton is only assigned in generateView, so this check covers a callback that
            // arrives before the view is built.
            if(playButton != null)
                playButton.setImageResource(R.drawable.p_u_pause);
        }
    };

    private void setStrings() {

        stationName.setText(StringsManager.getInstance().getString(R.string.app_name));
        errorMessage.setText(StringsManager.getInstance().getString(R.string.an_network_error_offline));
    }

    private void setClickListeners() {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRefreshing) {
                    return;
                }
                isRefreshing = true;
                fabProgressCircle.show();

                // Initializer.clean runs before getInstance, so the retry is issued on the
                // instance obtained after cleaning.
                Initializer.clean();
                Initializer.getInstance().retryInitialization();
            }
        });
    }

    private void loadContent() {

        // A finished activity skips image loading altogether.
        if (isFinished()) {
            return;
        }
        // Both images use the launcher icon, and the background copy gets a BlurTransformation.
        // Any exception from Glide is logged and swallowed so generateView still returns the view.
        try {
            GlideManager.getGlide(getContext(), R.mipmap.ic_launcher).into(stationLogo);

            GlideRequest<Drawable> glide = GlideManager.getGlide(getContext(), R.mipmap.ic_launcher);
            glide.apply(RequestOptions.bitmapTransform(new BlurTransformation())).into(backgroundPoster);

        } catch (Exception e) {
            Log.d(TAG, "error loading images, probably activity is finished", e);
        }

    }

    @Override
    public void clean() {
        // Unsubscribes before super.clean so the init callback no longer touches
        // fabProgressCircle. Resetting to null lets a rebuilt view subscribe again. The offline
        // stream's player is released, which stops it.
        if(initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }
        stateWrapper.release();

        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return InitializationFailedView.TYPENAME;
    }
}
