/*
 * Serves as the common base for banner ads. It holds the container, label, close icon, listener
 * and shared banner list, and its Builder picks the concrete subclass from the config's class
 * name. displayAdBanner is the entry point: it returns early when the same AdMob unit is already
 * attached, and hides everything when there is no ad unit. Otherwise it clears the container, lets
 * the subclass build the banner in displayBanner, and then pads the label and close icon around
 * the banner width. Subclasses call the tracking helpers, which are gated by the app log level,
 * and markBannerVisible on load.
 */
package com.fenvitor.player.library.managers.ads;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * AdvertisingBannerView
 * Level 4 Log : Banner Impression/Click Tracking
 * Level 5 Log : Banner Load/FailedLoad Tracking
 */
public abstract class AdvertisingBannerView {
    /**
     * Impressions and clicks are tracked at log level 4 and above. Loads and failed loads are
     * tracked only at exactly level 5.
     */
    private static final int BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL = 4;
    private static final int BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL = 5;

    protected static final String TAG = AdvertisingBannerView.class.getSimpleName();

    /**
     * Stays null until a subclass stores its view, and showAdContainer resets it. While it is
     * null, bannerInstanceId reports -1.
     */
    protected Object adBanner; //reference to banner to track impressions in callbacks
    /**
     * Holds a dimension resource id, not pixels. setupText resolves it to a pixel size.
     */
    protected int bannerWidthDimension;
    protected AdvertisingConfig adConfig;
    protected ImageView adClose;
    protected TextView adLabel;
    protected AdsManager.AdsListener listener;
    protected AppCompatActivity activityContext;
    protected ViewGroup parentContainer;
    protected List<WeakReference<Object>> banners;
    /**
     * Level 0 turns off all four tracking calls.
     */
    protected int adLogLevel = 0; // safe log level

    public AdvertisingBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig,
                                 ViewGroup parentContainer, TextView adLabel, ImageView adClose,
                                 AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        this.adConfig = adConfig;
        this.listener = listener;
        this.activityContext = activityContext;
        this.parentContainer = parentContainer;
        this.banners = banners;
        this.adLabel = adLabel;
        this.adClose = adClose;
        bannerWidthDimension = R.dimen.an_banner_small_width;

        // Falls back to 0 when no ApplicationManager instance exists yet.
        this.adLogLevel = ApplicationManager.getInstance() != null ? ApplicationManager.getInstance().getAppLogLevel() : 0;
    }

    public void displayAdBanner() {
        // Repeated calls with the same AdMob unit leave the existing banner untouched.
        if (isAdAlreadyAttached())
            return;

        // A null config or an empty ad unit hides the container, label and close icon without
        // building anything.
        if (adConfig == null || TextUtils.isEmpty(adConfig.getAdUnit())) {
            hideAdContainer();
        } else {
            Log.d(TAG, "displayBanner " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit());

            // The order matters. Clearing first drops the old view and adBanner. setupText must
            // follow displayBanner because the subclass may change bannerWidthDimension.
            showAdContainer();
            displayBanner();
            setupText();
        }
    }

    public static Builder builder(AppCompatActivity context) {
        return new Builder(context);
    }

    abstract void displayBanner();

    protected boolean isAdAlreadyAttached() {
        // Only a Google AdView at index 0 counts as attached. Any other banner type returns false,
        // so it is rebuilt on every call.
        if (parentContainer.getChildCount() > 0 && parentContainer.getChildAt(0) instanceof AdView) {
            AdView view = (AdView) parentContainer.getChildAt(0);
            return view.getAdUnitId().equals(adConfig.getAdUnit());
        }
        return false;
    }

    protected void trackBannerImpression() {
        // For example, at level 4 impressions and clicks are sent but loads are not. At level 5
        // all four kinds are sent.
        if (adLogLevel >= BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdImpression(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    protected void trackBannerClick() {
        if (adLogLevel >= BANNER_IMPRSSIONS_AND_CLICKS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdClick(getStation(), adConfig.getId(), bannerInstanceId());
        }
    }

    protected void trackBannerLoad(){
        // Exact equality, so a level of 6 or above records no loads or failures.
        if(adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL)
            AnalyticsManager.getInstance().trackAdLoad(getStation(), adConfig.getId(), bannerInstanceId());
    }

    protected void trackBannerFailed(String reason){
        if(adLogLevel == BANNER_LOADS_AND_FAILED_LOADS_LOG_LEVEL)
            AnalyticsManager.getInstance().trackAdFailed(getStation(), adConfig.getId(), reason, bannerInstanceId());
    }

    private String bannerInstanceId(){
        // Identifies this banner instance in analytics by its view's hashCode.
        return String.valueOf(adBanner != null ? adBanner.hashCode() : -1);
    }


    /**
     * Synchronized on this view, so concurrent load callbacks update visibility one at a time.
     */
    protected synchronized void markBannerVisible() {
        parentContainer.setVisibility(View.VISIBLE);
        if (adLabel != null) {
            adLabel.setVisibility(View.VISIBLE);
            adLabel.setText(StringsManager.getInstance().getString(R.string.an_advertisement));

            Log.d(TAG, "markBannerVisible->markLabel visible...." + adConfig.getAdUnit());
        }
        if (adClose != null) {
            adClose.setVisibility(View.VISIBLE);

            Log.d(TAG, "markBannerVisible->markAdClose visible..." + adConfig.getAdUnit());
        }
    }

    protected void setupText() {
        if (adLabel != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activityContext.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);

            try {
                // For example, a screen 1080 px wide and a 960 px banner leave 120 px spare. The
                // label gets 60 px of right padding and the close icon 60 px of left padding,
                // which centres them over the banner.
                int bannerWidth = parentContainer.getContext().getResources().getDimensionPixelSize(bannerWidthDimension);
                int spaceAvailableForAddingTextInOrderToCenterInList = metrics.widthPixels - bannerWidth;
                int rightMarginAddingTextIn = spaceAvailableForAddingTextInOrderToCenterInList / 2;

                adLabel.setPadding(0, 0, rightMarginAddingTextIn, 0);
                if (adClose != null)
                    adClose.setPadding(rightMarginAddingTextIn, 0, 0, 0);

            } catch (Exception e) {
                // A failed resource lookup is logged and leaves the paddings unchanged.
                Log.e(TAG, "Could not handle banner dimension:" + bannerWidthDimension, e);
            }
        }
    }

    private void hideAdContainer() {
        parentContainer.setVisibility(View.GONE);
        if (adLabel != null) {
            adLabel.setVisibility(View.GONE);
        }

        if (adClose != null) {
            adClose.setVisibility(View.GONE);
        }
    }

    private void showAdContainer() {
        parentContainer.setVisibility(View.VISIBLE);
        // Removing the old children and forgetting adBanner lets displayBanner start from an empty
        // container.
        parentContainer.removeAllViews();
        this.adBanner = null;
    }

    private Station getStation(){
        return ApplicationManager.getInstance().getLastStation();
    }

    /**
     * Builder
     */
    static final class Builder {
        /**
         * Starts as a fresh list per builder unless withBanners supplies a shared one.
         */
        protected List<WeakReference<Object>> banners = new ArrayList<WeakReference<Object>>();
        private AdvertisingConfig adConfig;
        private AppCompatActivity activityContext;
        private ViewGroup parentContainer;
        private TextView adLabel;
        private ImageView adClose;
        private AdsManager.AdsListener listener;

        public Builder(AppCompatActivity activityContext) {
            this.activityContext = activityContext;
        }

        public Builder withAdConfig(AdvertisingConfig val) {
            adConfig = val;
            return this;
        }

        public Builder withParentContainer(ViewGroup val) {
            parentContainer = val;
            return this;
        }

        public Builder withAdsLabel(TextView val) {
            adLabel = val;
            return this;
        }

        public Builder withAdsClose(ImageView val) {
            adClose = val;
            return this;
        }

        public Builder withAdListener(AdsManager.AdsListener val) {
            listener = val;
            return this;
        }

        public Builder withBanners(List<WeakReference<Object>> val) {
            banners = val;
            return this;
        }

        /**
         * Returns null when there is no config.
         */
        public AdvertisingBannerView build() {
            if (adConfig == null)
                return null;

            try {
                // The config's simple class name must match an enum constant. For example, an
                // AdmobBannerConfig yields an AdmobBannerView. An unknown name makes valueOf
                // throw, and the catch below logs it and returns null.
                AdvertisingConfigEnum ace = AdvertisingConfigEnum.valueOf(adConfig.getClass().getSimpleName());
                switch (ace) {
                    case AdmobBannerConfig:
                        return new AdmobBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case DFPBannerConfig:
                        return new DFPBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case FacebookBannerConfig:
                        return new FacebookBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case AerServBannerConfig:
                        return new AerServBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case PrebidBannerConfig:
                        return new PrebidBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                    case MopubBannerConfig:
                        return new MopubBannerView(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not create adview for:" + adConfig.getAdUnit(), e);
            }

            return null;
        }
    }
}
