/*
 * Coordinates every ad shown by the player: it downloads a per-station ad configuration, starts
 * the ad SDKs, turns configs into trigger-keyed interstitials, rewarded views, banners and inline
 * VAST ads, and decides when each may appear. `getStationConfig` fetches and caches a station's
 * config, and `setupStationConfigs` then initializes SDKs, maps configs onto triggers and preloads
 * ad objects into `loadedAdsMap`, keyed by config id. Player entry events, `showPrerollAds` and
 * companion taps then call `playTriggeredAd`, which shows a preloaded object only when the install
 * grace period, the interstitial rate, app visibility and local playback all allow it. Banners are
 * held as weak references and paused or resumed on tab changes and app visibility. Inline-ad state
 * reaches the UI through a replayed `AdsEvent` stream. `initialize(Context)` must run before
 * `getInstance()` returns anything.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.MediaAdsPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingEvent;
import com.fenvitor.player.library.ui.engine.views.ads.AerservUserConsentDialogFragment;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdEvent;
import com.fenvitor.player.library.ui.engine.views.ads.UserConsentBus;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AdsApi;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.AerServInterstitialConfig;
import com.fenvitor.playerlibrary.model.AerServRewardedConfig;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.DFPVastConfig;
import com.fenvitor.playerlibrary.model.EmbeddedAdConfig;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookRewardedConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.fenvitor.playerlibrary.model.MopubInterstitialConfig;
import com.fenvitor.playerlibrary.model.MopubNativeConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.fenvitor.playerlibrary.model.PrebidInterstitialConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.prebid.mobile.core.AdUnit;
import org.prebid.mobile.core.BannerAdUnit;
import org.prebid.mobile.core.InterstitialAdUnit;
import org.prebid.mobile.core.Prebid;
import org.prebid.mobile.core.PrebidException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Process-wide singleton, held in the static `instance` field. `initialize` creates it and `clean`
 * drops it, so `getInstance()` returns null before the first call and after the second.
 */
@SuppressWarnings("WeakerAccess")
public class AdsManager {
    /**
     * Used both as the log tag and as the name of the SharedPreferences file that holds the
     * install and last-interstitial timestamps.
     */
    static final String TAG = AdsManager.class.getSimpleName();
    /**
     * Default minimum gap between two interstitials: 10 × 60 × 1000 = 600,000 ms, ten minutes. A
     * triggered config's `rate` overrides it.
     */
    private static final long DEFAULT_AD_RATE = 10 * 60 * 1000L;
    /**
     * Delay before a failed interstitial load is retried: 60,000 ms, one minute. AerServ also uses
     * it to build a fresh instance after a failure.
     */
    private static final long REFRESH_TIME = 60 * 1000L;
    /**
     * Default grace period after the first launch during which no interstitial is shown: 24 × 3600
     * × 1000 = 86,400,000 ms, one day.
     */
    private static final long DEFAULT_NO_INTERSTITIAL_TIME = 24 * 3600 * 1000L;
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    /**
     * The tracking methods compare `adLogLevel` against these thresholds. Level 1 sends
     * impressions and clicks. Level 2 adds views, dismissals, reward and video outcomes. Level 3
     * adds loads and failed loads. For example, level 2 tracks a click and a dismissal but not a
     * load.
     */
    private static final int INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL = 1;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL = 2;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL = 3;
    /**
     * The stored consent answer is an int: -1 when none is stored yet, 1 for consent given, 0 for
     * refused.
     */
    private static String KEY_AERSERV_USER_CONSENT = "player.key.aerserv.user_consent";
    /**
     * IMA loader for the current VAST request. It is recreated on every `setupAndPlayEmbeddedAd`
     * call after the previous loader's listeners are removed.
     */
    private AdsLoader mAdsLoader;
    private Context context;
    private static AdsManager instance;
    private MediaAdsPlayer mediaAdsPlayer;
    private boolean showTestAd;
    private String deviceId;
    /**
     * `ReplaySubject` of size 1, so only the most recent `AdsEvent` is kept for replay.
     */
    private Subject<AdsEvent, AdsEvent> adsEventSubject;
    /**
     * Shared view of the subject. `replay(1).autoConnect()` gives each late subscriber the last
     * event straight away.
     */
    private Observable<AdsEvent> adsEventObservable;
    /**
     * IMA ads manager of the VAST ad that is currently playing. It is paused and resumed with app
     * visibility and destroyed on entry changes and on completion.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager playingVastManager;
    /**
     * View into which IMA renders VAST ads. It must be set through `setAdsContainer` before
     * `setupAndPlayEmbeddedAd` runs, because that method makes it visible and hands it to the
     * display container.
     */
    private RelativeLayout adsContainer;
    /**
     * Listener that `interstitialClosed` notifies once and then clears.
     */
    private AdsListener adsListener;
    /**
     * Stop flag for the repeating advertisement toast loop in `showToastMsg`.
     */
    private boolean adDissmissed = false;
    /**
     * Containers registered through `loadBottomBanner`. When a bottom banner config is mapped
     * later, it is displayed into each container whose view is still alive.
     */
    private List<WeakReference<ViewGroup>> stationBannerViews = new ArrayList<>();
    /**
     * Weak references to every banner object created through `AdvertisingBannerView`, which
     * receives this list. The pause, resume and remove methods walk it. Cleared references fail
     * every `instanceof` test and are skipped.
     */
    private List<WeakReference<Object>> allBanners = new ArrayList<>();
    /**
     * Ad unit ids of banners loaded on the main tab. `resumeBanners` and the main-banner methods
     * treat them differently from other banners.
     */
    private List<String> mainBannersAdUnitIds = new ArrayList<>();
    /**
     * Ad unit ids of bottom banners, which `resumeBanners` resumes on every tab. One id is added
     * per container a banner is shown in, so duplicates are possible.
     */
    private List<String> mainBottomBanners = new ArrayList<>();
    /**
     * Config of the current bottom banner. `getStationConfig` resets it, and the station, channel
     * or stream mapping sets it again.
     */
    private BannerAdConfig bannerAdConfig;
    /**
     * Main-looper handler for delayed triggered ads and for the one-minute interstitial retries.
     */
    private Handler handler;
    private Toast toastAdMsg;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private AdsLoader.AdsLoadedListener adsLoadedListener;
    private SharedPreferences sharedPreferences;
    /**
     * Time of the first launch, read from preferences. The free-time window in
     * `canShowInterstitial` is measured from here.
     */
    private long installTime;
    /**
     * Time the last interstitial was shown, persisted by `updateLastInterstitialTime`. It is 0
     * when none was ever shown, so the rate check then passes.
     */
    private long lastInterstitialTime;
    private WeakReference<AppCompatActivity> activityRef;
    private Subscription appStateSubscriber;
    private StationAdConfig stationAdConfig;
    private Station station;
    /**
     * Trigger to config. When several configs name the same trigger, the one mapped last replaces
     * the earlier ones.
     */
    private Map<TriggeredAdConfig.TriggersEnum, TriggeredAdConfig> triggeredAds = new HashMap<>();
    /**
     * Config id to ad object (SDK interstitial, `AdvertisingRewardedView` or AerServ
     * interstitial). A present entry stops every setup path from creating a second object for that
     * config.
     */
    private Map<String, Object> loadedAdsMap = new HashMap<>();
    private long interstitialAdRate = DEFAULT_AD_RATE;
    private long noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
    /**
     * Time at which the most recently scheduled banner resume will run. `resumeBanner` uses it to
     * space resumes seven seconds apart, and `resetResumeAdHandler` sets it back to 0.
     */
    private long lastResumeTimeStamp;
    private Handler adResumeHandler;
    private ANRetrofit<AdsApi> anRetrofit;
    /**
     * Station id to downloaded config. It is synchronized because `getStationConfig` writes it on
     * an IO thread while `setupStationConfigs` reads it on the main thread.
     */
    private Map<String, StationAdConfig> stationAdConfigMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Delay in seconds before the PLAY-trigger interstitial is shown. `playTriggeredAd` multiplies
     * it by 1000. Application config updates it.
     */
    private int interstitialOnPlayDelay = 0;
    /**
     * Verbosity for ad analytics, compared with the three log-level constants. It stays 0, meaning
     * nothing is tracked, until application config arrives.
     */
    private int adLogLevel;
    /**
     * Resource flag. When it is false, interstitial visibility never starts the advertisement
     * toast.
     */
    private boolean showAdvertisement = false;
    /**
     * Created with `new Handler()`, so it binds to the looper of the thread that runs
     * `initialize`. That thread therefore needs a Looper.
     */
    private Handler interstitialHandler;
    private Subscription userConsentSubscription;
    /**
     * Config ids of AerServ interstitials whose last load failed. When the app becomes visible, a
     * fresh instance is built for each of them.
     */
    private Set<String> interstitalAdFailed = new HashSet<>();

    private AdsManager(Context context) {
        // Retrofit client for the ads API, with its base URL taken from resources.
        anRetrofit = new ANRetrofit.Builder<AdsApi>()
                .baseUrl(context.getString(R.string.an_player_api)).setService(AdsApi.class).build();
        // Read from a resource boolean. It gates only the advertisement toast, not the ads
        // themselves.
        showAdvertisement = context.getResources().getBoolean(R.bool.show_advertisement_bottom_banner);
        handler = new Handler(context.getMainLooper());
        adResumeHandler = new Handler(context.getMainLooper());
        interstitialHandler = new Handler();
        this.context = context;
        mediaAdsPlayer = new MediaAdsPlayer(context);
        // Non-store builds also register this device as a test device in `getAdmobBuilder` and
        // `getDFPBuilder`.
        showTestAd = !context.getResources().getBoolean(R.bool.cfg_is_on_store);
        // Uppercase MD5 of `ANDROID_ID`, the form in which AdMob and DFP request builders accept a
        // test device id.
        deviceId = Util.md5(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)).toUpperCase();
        adsEventSubject = ReplaySubject.createWithSize(1);
        adsEventObservable = adsEventSubject
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .replay(1).autoConnect();
        // Reacts to every new player entry with an id. It stops any media ad, emits
        // `CHANGE_STREAM` for the NONE state and destroys a running VAST ad. Unless the entry is
        // YouTube, it then plays the PAUSE or STREAM_END trigger ad. `triggeredAds.get` may return
        // null, and `playTriggeredAd` then shows nothing.
        PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            if (event.getEntry() != null && event.getEntry().getId() != null) {
                //stop ad if any
                mediaAdsPlayer.stop();
                if (event.getState() == EntryEvent.State.NONE) {
                    // Lets inline-ad UI subscribed through `subscribeToEntryEvents` reset itself
                    // when playback switches to a new entry.
                    updateEntry(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
                }
                //destroys vast
                if (playingVastManager != null) {
                    playingVastManager.destroy();
                }
                // YouTube entries return here, so pause and end triggers never fire for them.
                if (event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                    return;
                }
                if (event.getState() == EntryEvent.State.PAUSED) {
                    playTriggeredAd(triggeredAds.get(TriggeredAdConfig.TriggersEnum.PAUSE), 0);
                } else if (event.getState() == EntryEvent.State.END) {
                    playTriggeredAd(triggeredAds.get(TriggeredAdConfig.TriggersEnum.STREAM_END), 0);
                }
            }
        });
        // Mode 0 is `MODE_PRIVATE`.
        sharedPreferences = context.getSharedPreferences(TAG, 0);
        installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        // On the very first run no install time is stored yet, so the current time is saved. Later
        // runs reuse it, which keeps the 24-hour grace period anchored to the first launch.
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }
        lastInterstitialTime = sharedPreferences.getLong(KEY_LAST_INTERSTITIAL_TIME, 0);
        registerAppStateSubscribers();
        // Application config may arrive at any time and updates the on-play delay and log level. A
        // null delay keeps the previous value. Errors are ignored.
        ApplicationManager.getInstance().subscribeToApplication(application -> {
            if (application.getInterstitialOnPlayDelay() != null) {
                interstitialOnPlayDelay = application.getInterstitialOnPlayDelay();
            }
            adLogLevel = application.getLogLevel();
        }, e -> {
        });
    }

    public static AdsManager getInstance() {
        return instance;
    }

    private void registerAppStateSubscribers() {
        // When the app becomes hidden, the VAST ad is paused, queued banner resumes are dropped
        // and every banner is paused. When it becomes visible again, only the VAST ad resumes
        // here; banners wait for explicit resume calls.
        appStateSubscriber = AppStateManager.getInstance().getAppVisibleObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(appState -> {
                    if (appState) {
                        Log.d(TAG, "App is visible....");
                        if (playingVastManager != null) {
                            playingVastManager.resume();
                        }
                    } else {
                        Log.d(TAG, "App is not visible...");
                        if (playingVastManager != null) {
                            playingVastManager.pause();
                        }
                        // Without this, a banner resume scheduled with its spacing delay could
                        // fire after the app went to the background.
                        resetResumeAdHandler();
                        pauseBanners();
                    }
                }, throwable -> {
                    Log.e(TAG, "How on earth can we have an error here?", throwable);
                });
        // Interstitial visibility starts or stops the repeating advertisement toast, but only when
        // `showAdvertisement` is set.
        AppStateManager.getInstance().getInterstitialObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(appState -> {
                    if (showAdvertisement) {
                        if (appState) {
                            showToastMsg();
                        } else {
                            cancelToastMsg();
                        }
                    }

                }, throwable -> {
                    Log.e(TAG, "Could not handle interstitial visible...", throwable);
                });
    }

    public Subscription subscribeToEntryEvents(Action1<AdsEvent> callback) {
        // Events arrive on the main thread, and errors are swallowed. Because of the replay, a new
        // subscriber first receives the latest event. Callers own the returned Subscription and
        // must unsubscribe it.
        return adsEventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(adsEvent ->
        {
            callback.call(adsEvent);
        }, throwable -> {
        });
    }

    private void updateEntry(AdsEvent adsEvent) {
        adsEventSubject.onNext(adsEvent);
    }

    public Observable<StationAdConfig> getStationConfig(String stationId) {
        // Cleared before the request so a bottom banner from the previous station is not reused
        // while the new config loads.
        bannerAdConfig = null;
        // The config is cached in `stationAdConfigMap` only when the caller subscribes to the
        // returned Observable. That cache must be filled before `setupStationConfigs` runs for
        // this station, or that call does nothing.
        return anRetrofit.getService().getStationConfigs(stationId)
                .doOnNext(stationAdConfig -> {
                    Log.d(TAG, "ad config downloaded for " + stationId);
                    stationAdConfigMap.put(stationId, stationAdConfig);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void getAdvertisingTag(String stationId, String configId, boolean isClick, int adId) {
        // Reporting call that does nothing unless `ApplicationManager` exists and its flag for
        // this reporting is on. The ad id is sent as text, and the two parameters between
        // `isClick` and it are passed as null.
        if (ApplicationManager.getInstance() == null ||
                !ApplicationManager.getInstance().isPixalateEnabled()) {
            return;
        }
        Log.d(TAG, "getAdvertisingTag");
        // Fire-and-forget: the call runs on the IO scheduler, and its result or error is only
        // logged.
        anRetrofit.getService()
                .getAdvertisingTag(stationId, configId, isClick, null, null, String.valueOf(adId))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .subscribe(response -> {
                    Log.d(TAG, "getAdvertisingTag finished");
                }, error -> {
                    Log.e(TAG, "Could not perform call", error);
                    error.printStackTrace();
                });
    }

    /**
     * Synchronized with the other bulk banner walks so they do not interleave on `allBanners`.
     */
    private synchronized void pauseBanners() {
        for (WeakReference<Object> bannerRef : allBanners) {
            Object banner = bannerRef.get();
            if (banner instanceof AdView) {
                pauseBanner((AdView) banner);
            } else if (banner instanceof AerServBannerExtended) {
                pauseBanner((AerServBannerExtended) banner);
            }
        }
    }

    public synchronized void resumeBanners(boolean isMainTab) {
        resumeBanners(isMainTab, 0);
    }

    /**
     * Rules, applied per banner by ad unit. A main-tab banner is paused when `isMainTab` is true;
     * otherwise `tabPosition` is posted on `TabChangedBus` for its owner to handle. A bottom
     * banner is always resumed. Any other banner is resumed on the main tab and paused elsewhere.
     * If a unit is in both lists, the main-tab rule wins.
     */
    public synchronized void resumeBanners(boolean isMainTab, int tabPosition) {
        for (WeakReference<Object> bannerRef : allBanners) {
            Object banner = bannerRef.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                // Banners are told apart only by ad unit id, so two banners sharing a unit always
                // receive the same treatment.
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                boolean isMainBottomBanner = mainBottomBanners.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    if (isMainTab) {
                        pauseBanner(adView);
                    } else {
                        TabChangedBus.getInstance().post(tabPosition);
                    }
                } else if (isMainBottomBanner) {
                    resumeBanner(adView);
                } else if (isMainTab) {
                    resumeBanner(adView);
                } else {
                    pauseBanner(adView);
                }
            } else if (banner instanceof AerServBannerExtended) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) banner;
                boolean isMainBanner = mainBannersAdUnitIds.contains(aerServBanner.getAdUnitId());
                boolean isMainBottomBanner = mainBottomBanners.contains(aerServBanner.getAdUnitId());
                if (isMainBanner) {
                    if (isMainTab) {
                        pauseBanner(aerServBanner);
                    } else {
                        TabChangedBus.getInstance().post(tabPosition);
                    }
                } else if (isMainBottomBanner) {
                    resumeBanner(aerServBanner);
                } else if (isMainTab) {
                    resumeBanner(aerServBanner);
                } else {
                    pauseBanner(aerServBanner);
                }
            }
        }
    }

    /**
     * Resumes every banner with this ad unit. Each resume goes through `resumeBanner`, so several
     * matches are spread seven seconds apart.
     */
    public synchronized void resumeBannerForAdUnit(String adUnitId) {
        for (WeakReference<Object> bannerRef : allBanners) {
            Object banner = bannerRef.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                // `getAdUnitId()` is dereferenced, so a banner without an ad unit would throw
                // here.
                if (adView.getAdUnitId().equals(adUnitId)) {
                    resumeBanner(adView);
                }
            } else if (banner instanceof AerServBannerExtended) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) banner;
                if (aerServBanner.getAdUnitId().equals(adUnitId)) {
                    resumeBanner(aerServBanner);
                }
            }
        }
    }

    /**
     * Pause counterpart of `resumeBannerForAdUnit`. Pausing is immediate, with no spacing.
     */
    public synchronized void pauseBannerForAdUnit(String adUnitId) {
        for (WeakReference<Object> bannerRef : allBanners) {
            Object banner = bannerRef.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    pauseBanner(adView);
                }
            } else if (banner instanceof AerServBannerExtended) {
                AerServBannerExtended aerServBanner = (AerServBannerExtended) banner;
                if (aerServBanner.getAdUnitId().equals(adUnitId)) {
                    pauseBanner(aerServBanner);
                }
            }
        }
    }

    /**
     * Every request carries the fixed test device id, plus this device when `showTestAd` is set,
     * plus the config's keywords. A null or empty keyword list adds none.
     */
    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig adConfig) {
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            builder.addTestDevice(deviceId);
        }
        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String key : adConfig.getKeywords()) {
                builder.addKeyword(key);
            }
        }
        return builder;
    }

    /**
     * Same as `getAdmobBuilder`, but it also adds custom targeting from the current station's DFP
     * key tags. It reads the `stationAdConfig` field, so targeting follows the station set by the
     * last `setupStationConfigs`.
     */
    private PublisherAdRequest.Builder getDFPBuilder(AdvertisingConfig adConfig) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            builder.addTestDevice(deviceId);
        }
        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String key : adConfig.getKeywords()) {
                builder.addKeyword(key);
            }
        }
        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            for (String key : stationAdConfig.getDfpKeyTags().keySet()) {
                builder.addCustomTargeting(key, stationAdConfig.getDfpKeyTags().get(key));
            }
        }
        return builder;
    }

    public void setupStationConfigs(SingleScreenActivity activity, Station station) {
        // Stored weakly so the manager does not keep the activity alive. Later ad creation checks
        // or dereferences it.
        activityRef = new WeakReference<>(activity);
        this.station = station;
        // Returns without doing anything unless `getStationConfig` has already cached a config for
        // this station.
        StationAdConfig stationAdConfig = stationAdConfigMap.get(station.getId());
        if (stationAdConfig != null) {
            Log.d(TAG, "loaded station " + station.getId() + " configs");
            this.stationAdConfig = stationAdConfig;
            // SDKs are initialized first, because the ad objects created below belong to them.
            // `applyStationConfig` must run before the loop, since it fills `triggeredAds`.
            initAdmob();
            initMopub(stationAdConfig);
            initAerServ(stationAdConfig);
            applyStationConfig(stationAdConfig);

            // One ad object is created per trigger entry. A config mapped to several triggers is
            // still created only once, under whichever key the `HashMap` yields first. That key
            // decides whether it shows itself on load (SELECT_STATION) or reloads after being
            // dismissed.
            for (TriggeredAdConfig.TriggersEnum key : triggeredAds.keySet()) {
                TriggeredAdConfig adConfig = triggeredAds.get(key);
                if (adConfig instanceof AdmobInterstitialConfig) {
                    setupInterstitial(key, (AdmobInterstitialConfig) adConfig);
                } else if (adConfig instanceof FacebookInterstitialConfig) {
                    setupInterstitial(key, (FacebookInterstitialConfig) adConfig);
                } else if (adConfig instanceof MopubInterstitialConfig) {
                    setupInterstitial(key, (MopubInterstitialConfig) adConfig);
                } else if (adConfig instanceof DFPInterstitialConfig) {
                    setupInterstitial(key, (DFPInterstitialConfig) adConfig);
                } else if (adConfig instanceof PrebidInterstitialConfig) {
                    setupInterstitial(key, (PrebidInterstitialConfig) adConfig);
                } else if (adConfig instanceof AerServInterstitialConfig) {
                    setupInterstitial(((AerServInterstitialConfig) adConfig));
                } else if (adConfig instanceof DFPVastConfig) {
                    // Only a SELECT_STATION VAST ad starts immediately. VAST configs on other
                    // triggers are played later by `playTriggeredAd`.
                    if (key == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                        setupAndPlayEmbeddedAd(((DFPVastConfig) adConfig));
                    }
                }
            }
            //populate channels and streams preroll
            for (String channelId : stationAdConfig.getChannelAds().keySet()) {
                preloadTriggerAds(stationAdConfig.getChannelAds().get(channelId));
            }
            for (String streamId : stationAdConfig.getStreamAds().keySet()) {
                preloadTriggerAds(stationAdConfig.getStreamAds().get(streamId));
            }
            // Station ads not yet in `loadedAdsMap` get an `AdvertisingRewardedView`, which
            // receives the map. The builder may return null for a config it cannot handle, and
            // such configs are skipped.
            for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
                if (adConfig != null && adConfig.getAdUnit() != null) {
                    Object adObject = loadedAdsMap.get(adConfig.getId());
                    // Requires a live activity; if it has been destroyed, nothing is preloaded for
                    // this config.
                    if (adObject == null && activityRef.get() != null) {
                        AdvertisingRewardedView view = AdvertisingRewardedView.builder(context,
                                activityRef.get())
                                .withAdConfig(adConfig)
                                .withShowTestAd(showTestAd)
                                .withDeviceId(deviceId)
                                .withLoadedMap(loadedAdsMap)
                                .build();
                        if (view != null) {
                            view.setupLoad();
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "current station has no ads configuration loaded");
        }
    }

    private void initAerServ(StationAdConfig stationAdConfig) {
        Log.d(TAG, "Aerserv sdk:" + AerServSdk.getSdkVersion());
        Log.d(TAG, "Aersev siteId:" + AerServSdk.getSiteId());
        // An empty site id is taken as "SDK not yet started", so the search and initialization
        // happen only once per process.
        if (TextUtils.isEmpty(AerServSdk.getSiteId())) {
            Log.d(TAG, "AerServ start searching for aerserv id");
            // Looks for the first AerServ banner or interstitial unit in station ads, then view
            // ads, then each channel's list, then each stream's list. A found id only decides
            // whether to initialize.
            String aerServId = getAerServUnitId(stationAdConfig.getStationAds());
            if (aerServId == null) {
                aerServId = getAerServUnitId(stationAdConfig.getViewAds().values());
            }
            for (List<AdvertisingConfig> adConfigs : stationAdConfig.getChannelAds().values()) {
                if (aerServId == null) {
                    aerServId = getAerServUnitId(adConfigs);
                }
            }
            for (List<AdvertisingConfig> adConfigs : stationAdConfig.getStreamAds().values()) {
                if (aerServId == null) {
                    aerServId = getAerServUnitId(adConfigs);
                }
            }
            boolean aerServInit = aerServId != null;
            if (aerServInit) {
                // The app id comes from application config and falls back to the resource value
                // when that is empty.
                String AerservAppId = TextUtils.isEmpty(ApplicationManager.getInstance().getAerServAppId())
                        ? context.getResources().getString(R.string.cfg_aerserv_app_id)
                        : ApplicationManager.getInstance().getAerServAppId();
                AerServSdk.init(activityRef.get(), AerservAppId);
                Log.d(TAG, "Aersev is initializing....");
                // The consent dialog is shown only when no answer is stored (-1) and the user is
                // in a GDPR country.
                if (sharedPreferences.getInt(KEY_AERSERV_USER_CONSENT, -1) == -1
                        && ApplicationManager.getInstance().isGdprCountry()) {
                    AerservUserConsentDialogFragment commentDialogFragment =
                            new AerservUserConsentDialogFragment();
                    Util.showDialog(activityRef.get().getSupportFragmentManager(),
                            commentDialogFragment, "dialog");
                }
                // Each consent answer for AerServ is passed to the SDK and stored as 1 or 0, so
                // the dialog is not asked again on later launches.
                userConsentSubscription = UserConsentBus.getInstance().observe().subscribe(userConsentEvent -> {
                    switch (userConsentEvent.getType()) {
                        case AERSERV:
                            AerServSdk.setGdprConsentFlag(activityRef.get(), userConsentEvent.isConsent());
                            sharedPreferences.edit().putInt(KEY_AERSERV_USER_CONSENT, userConsentEvent.isConsent() ? 1 : 0).apply();
                            break;
                    }
                }, throwable -> {
                    Log.e(TAG, "Error occurred while receiving userconsentbus event", throwable);
                });
            }
        }
    }

    /**
     * Runs on every station setup. Initialization is skipped when application config has no AdMob
     * app id.
     */
    private void initAdmob() {
        String admobAppId = ApplicationManager.getInstance().getAdmobAppId();
        if (!TextUtils.isEmpty(admobAppId)) {
            MobileAds.initialize(activityRef.get(), admobAppId);
        }
    }

    private void initMopub(StationAdConfig stationAdConfig) {
        // MoPub is initialized at most once per process. Later stations return here even if their
        // MoPub units differ.
        if (MoPub.isSdkInitialized()) {
            return;
        }
        Log.d(TAG, "start searching for mopub id");
        // The search order matches `initAerServ`: station, view, channel, then stream ads. MoPub
        // needs any one of its ad units to start.
        String mopubId = getMopubId(stationAdConfig.getStationAds());
        if (mopubId == null) {
            mopubId = getMopubId(stationAdConfig.getViewAds().values());
        }
        for (List<AdvertisingConfig> adConfigs : stationAdConfig.getChannelAds().values()) {
            if (mopubId == null) {
                mopubId = getMopubId(adConfigs);
            }
        }
        for (List<AdvertisingConfig> adConfigs : stationAdConfig.getStreamAds().values()) {
            if (mopubId == null) {
                mopubId = getMopubId(adConfigs);
            }
        }
        if (mopubId != null) {
            Log.d(TAG, "initialize mopub");
            SdkConfiguration sdkConfig =
                    new SdkConfiguration.Builder(mopubId).build();
            // After initialization, the consent dialog is loaded only if the personal information
            // manager exists and reports that one is needed. `AdsConsentDialogListener` receives
            // the outcome.
            MoPub.initializeSdk(context, sdkConfig, () -> {
                Log.d(TAG, "mopub initialized");
                if (MoPub.getPersonalInformationManager() != null) {
                    if (MoPub.getPersonalInformationManager().shouldShowConsentDialog()) {
                        MoPub.getPersonalInformationManager().loadConsentDialog(new AdsConsentDialogListener(this));
                    } else {
                        Log.d(TAG, "mopub dialog not needed");
                    }
                } else {
                    Log.d(TAG, "mopub personalinfirmation is null");
                }
            });
        }
    }

    /**
     * Returns the ad unit of the first MoPub banner, interstitial or native config in iteration
     * order, or null when there is none.
     */
    private String getMopubId(Collection<AdvertisingConfig> adConfigs) {
        for (AdvertisingConfig adConfig : adConfigs) {
            if (adConfig instanceof MopubBannerConfig
                    || adConfig instanceof MopubInterstitialConfig
                    || adConfig instanceof MopubNativeConfig) {
                Log.d(TAG, "found mopub id = " + adConfig.getAdUnit());
                return adConfig.getAdUnit();
            }
        }
        return null;
    }

    /**
     * Returns the ad unit of the first AerServ banner or interstitial config, or null when there
     * is none.
     */
    private String getAerServUnitId(Collection<AdvertisingConfig> adConfigs) {
        for (AdvertisingConfig adConfig : adConfigs) {
            if (adConfig instanceof AerServBannerConfig
                    || adConfig instanceof AerServInterstitialConfig) {
                Log.d(TAG, "found aerserv id = " + adConfig.getAdUnit());
                return adConfig.getAdUnit();
            }
        }
        return null;
    }

    private void applyStationConfig(StationAdConfig stationAdConfig) {
        //set default value
        noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
        interstitialAdRate = DEFAULT_AD_RATE;
        //map station ads to triggers
        mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
        ArrayList<AdUnit> adUnits = new ArrayList<>();
        String prebidAccountId = null;
        // Collects Prebid units from station ads. The account id used is the one from the last
        // Prebid config in the list.
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof PrebidBannerConfig) {
                BannerAdUnit adUnit = new BannerAdUnit(adConfig.getAdUnit(), adConfig.getConfigUid());
                prebidAccountId = adConfig.getAccountUid();
                PrebidBannerConfig.SizeEnum bannerSize = ((PrebidBannerConfig) adConfig).getSize();
                // Maps banner sizes to pixels: SMALL is 320×50, MEDIUM is 320×100 and LARGE is
                // 300×250.
                switch (bannerSize) {
                    case SMALL:
                        adUnit.addSize(320, 50);
                        break;
                    case MEDIUM:
                        adUnit.addSize(320, 100);
                        break;
                    case LARGE:
                        adUnit.addSize(300, 250);
                        break;
                }
                adUnits.add(adUnit);
            } else if (adConfig instanceof PrebidInterstitialConfig) {
                adUnits.add(new InterstitialAdUnit(adConfig.getAdUnit(), adConfig.getConfigUid()));
                prebidAccountId = adConfig.getAccountUid();
            }
        }
        // Prebid starts only when at least one unit exists. An init failure is logged, and the
        // remaining setup continues without it.
        if (adUnits.size() > 0) {
            try {
                Prebid.init(context, adUnits, prebidAccountId);
            } catch (PrebidException e) {
                Log.d(TAG, "Failed to initialize Prebid");
                e.printStackTrace();
            }
        }
    }

    private void preloadTriggerAds(List<AdvertisingConfig> adConfigs) {
        for (AdvertisingConfig adConfig : adConfigs) {
            preloadTriggerAd(adConfig);
        }
    }

    /**
     * Dispatches to the matching interstitial setup with a null trigger, so the ad never shows on
     * load and reloads after dismissal. Any other config that has an ad unit is preloaded as an
     * `AdvertisingRewardedView` when the activity is alive.
     */
    private void preloadTriggerAd(AdvertisingConfig adConfig) {
        Log.d(TAG, "preloadTriggerAd");
        if (adConfig instanceof AdmobInterstitialConfig) {
            setupInterstitial(null, (AdmobInterstitialConfig) adConfig);
        } else if (adConfig instanceof FacebookInterstitialConfig) {
            setupInterstitial(null, (FacebookInterstitialConfig) adConfig);
        } else if (adConfig instanceof MopubInterstitialConfig) {
            setupInterstitial(null, (MopubInterstitialConfig) adConfig);
        } else if (adConfig instanceof DFPInterstitialConfig) {
            setupInterstitial(null, (DFPInterstitialConfig) adConfig);
        } else if (adConfig instanceof PrebidInterstitialConfig) {
            setupInterstitial(null, (PrebidInterstitialConfig) adConfig);
        } else if (adConfig instanceof AerServInterstitialConfig) {
            setupInterstitial((AerServInterstitialConfig) adConfig);
        } else if (adConfig != null && adConfig.getAdUnit() != null) {
            Object adObject = loadedAdsMap.get(adConfig.getId());
            if (adObject == null && activityRef.get() != null) {
                AdvertisingRewardedView view = AdvertisingRewardedView.builder(context, activityRef.get())
                        .withAdConfig(adConfig)
                        .withShowTestAd(showTestAd)
                        .withDeviceId(deviceId)
                        .withLoadedMap(loadedAdsMap)
                        .build();
                if (view != null) {
                    view.setupLoad();
                }
            }
        }
    }

    /**
     * Used for channel and stream lists, where null means no ads. Any banner size becomes the
     * bottom banner here, unlike the station variant, which only accepts SMALL. Each live
     * registered container gets the banner, and its ad unit is added once per container.
     */
    private void mapAdsOnTriggers(List<AdvertisingConfig> adConfigs) {
        if (adConfigs == null) {
            return;
        }

        for (AdvertisingConfig adConfig : adConfigs) {
            mapAdOnTrigger(adConfig);
            if (adConfig instanceof BannerAdConfig) {
                bannerAdConfig = (BannerAdConfig) adConfig;
                //show the banner in every registered container
                for (WeakReference<ViewGroup> bannerContainer : stationBannerViews) {
                    if (bannerContainer.get() == null) {
                        continue;
                    }
                    mainBottomBanners.add(adConfig.getAdUnit());
                    displayBanner(bannerContainer, null, null, adConfig, null);
                }
            }
        }
    }

    /**
     * Station-level mapping. Only a SMALL banner becomes the bottom banner; larger station banners
     * are left to player and layout placements.
     */
    private void mapAdsOnTriggersForStation(List<AdvertisingConfig> adConfigs) {
        if (adConfigs == null) {
            return;
        }

        for (AdvertisingConfig adConfig : adConfigs) {
            mapAdOnTrigger(adConfig);
            if (adConfig instanceof BannerAdConfig) {
                if (BannerAdConfig.SizeEnum.SMALL == ((BannerAdConfig) adConfig).getSize()) {
                    bannerAdConfig = (BannerAdConfig) adConfig;
                    //show the banner in every registered container
                    for (WeakReference<ViewGroup> bannerContainer : stationBannerViews) {
                        if (bannerContainer.get() == null) {
                            continue;
                        }
                        mainBottomBanners.add(adConfig.getAdUnit());
                        displayBanner(bannerContainer, null, null, adConfig, null);
                    }
                }
            }
        }
    }

    private void mapAdOnTrigger(AdvertisingConfig adConfig) {
        // A config with `disableAds` wipes what was mapped before it. A triggered config clears
        // all triggers, then adds its own below. A layout config pauses banners. Any other config
        // does both. In `showPrerollAds`, a stream-level config with this flag therefore removes
        // station and channel triggers mapped earlier.
        if (adConfig.getDisableAds() != null && adConfig.getDisableAds()) {
            if (adConfig instanceof TriggeredAdConfig) {
                triggeredAds.clear();
            } else if (adConfig instanceof LayoutAdConfig) {
                pauseBanners();
            } else {
                triggeredAds.clear();
                pauseBanners();
            }
        }
        if (adConfig instanceof TriggeredAdConfig) {
            TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig) adConfig;
            // Registers the config under each of its triggers, replacing earlier configs on the
            // same trigger. It then updates the global timing, so the last triggered config mapped
            // sets the defaults.
            for (TriggeredAdConfig.TriggersEnum trigger : triggeredAdConfig.getTriggers()) {
                triggeredAds.put(trigger, triggeredAdConfig);
            }
            setupTriggerTimes(triggeredAdConfig);
        }
    }

    private void displayBanner(WeakReference<ViewGroup> bannerContainer, TextView adsLabel,
                               ImageView adsClose, AdvertisingConfig adConfig, AdsListener adsListener) {
        Log.d(TAG, "Trying to display banner->" + adConfig);

        // Building needs the activity. The builder receives `allBanners` so the created banner can
        // be tracked for pausing and resuming. A null build means this config type has no banner
        // view, and it is only logged.
        AdvertisingBannerView advertisingBannerView = AdvertisingBannerView.builder(activityRef.get())
                .withParentContainer(bannerContainer.get())
                .withAdsLabel(adsLabel)
                .withAdsClose(adsClose)
                .withAdConfig(adConfig)
                .withAdListener(adsListener)
                .withBanners(allBanners)
                .build();
        if (advertisingBannerView != null) {
            advertisingBannerView.displayAdBanner();
        } else {
            Log.e(TAG, "Not able to build ad view from adConfig:" + adConfig.getClass().getSimpleName());
        }
    }

    private void setupTriggerTimes(TriggeredAdConfig triggeredAdConfig) {
        // Rate and free time arrive in seconds and are stored in ms; for example, a rate of 300
        // becomes 300,000 ms. An embedded ad without values sets both to 0, so the gate lets it
        // through at once. Other configs without values keep the current numbers.
        if (triggeredAdConfig.getRate() != null) {
            Log.d(TAG, "setInterstitialAdRate=" + triggeredAdConfig.getRate());
            interstitialAdRate = triggeredAdConfig.getRate() * 1000L;//ms
        } else if (triggeredAdConfig instanceof EmbeddedAdConfig) {
            Log.d(TAG, "setInterstitialAdRate=" + 0 + " for EmbeddedAdConfig");
            interstitialAdRate = 0;
        }
        if (triggeredAdConfig.getFreeTime() != null) {
            noInterstitialTime = triggeredAdConfig.getFreeTime() * 1000L;//ms
        } else if (triggeredAdConfig instanceof EmbeddedAdConfig) {
            noInterstitialTime = 0;
        }
    }

    /**
     * Creates one AdMob interstitial per config id and stores it before loading finishes, so
     * `playTriggeredAd` must check `isLoaded()`. With the SELECT_STATION trigger it shows itself
     * as soon as it loads while the app is visible. Otherwise it reloads after each close so the
     * next trigger finds it ready.
     */
    private void setupInterstitial(TriggeredAdConfig.TriggersEnum trigger,
                                   final AdmobInterstitialConfig adConfig) {
        if (adConfig != null && adConfig.getAdUnit() != null) {
            Object adObject = loadedAdsMap.get(adConfig.getId());
            if (adObject == null) {
                final InterstitialAd ad = new InterstitialAd(activityRef.get());
                ad.setAdUnitId(adConfig.getAdUnit());
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdImpression() {
                        trackAdImpression(adConfig.getId(), String.valueOf(ad.hashCode()));
                        // Reports the impression, with this instance's hash code as the ad id and
                        // `isClick` false.
                        AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                                adConfig.getId(), false, ad.hashCode());
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // SELECT_STATION ads skip the `playTriggeredAd` timing gate and show as
                        // soon as they load, provided the app is in the foreground.
                        if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION
                                && AppStateManager.getInstance().isAppVisibile()) {
                            ad.show();
                        }
                        trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(),
                                adConfig.getAdUnit());
                        trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Lets a waiting `adsListener` know the interstitial is gone before the
                        // next load starts.
                        interstitialClosed();
                        if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            ad.loadAd(getAdmobBuilder(adConfig).build());
                        }
                        trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.d(TAG, "onAdFailedToLoad " + i);
                        trackAdFailed(adConfig.getId(), String.valueOf(i), String.valueOf(ad.hashCode()));
                        // A failed load is retried once, after one minute, and only if the ad is
                        // neither loaded nor already loading by then. If the retry fails too, its
                        // own failure callback schedules the next retry.
                        handler.postDelayed(() -> {
                            Log.d(TAG, "refresh interstitial");
                            if (!ad.isLoaded() && !ad.isLoading()) {
                                Log.d(TAG, "refresh interstitial -> start");
                                ad.loadAd(getAdmobBuilder(adConfig).build());
                            }
                        }, REFRESH_TIME);
                    }
                });
                ad.loadAd(getAdmobBuilder(adConfig).build());
                loadedAdsMap.put(adConfig.getId(), ad);
            }
        }
    }

    /**
     * DFP twin of the AdMob setup. It differs only in using `getDFPBuilder`, so station key tags
     * are sent as custom targeting on every load and reload.
     */
    private void setupInterstitial(TriggeredAdConfig.TriggersEnum trigger,
                                   DFPInterstitialConfig adConfig) {
        if (adConfig != null && adConfig.getAdUnit() != null) {
            Object adObject = loadedAdsMap.get(adConfig.getId());
            if (adObject == null) {
                final PublisherInterstitialAd ad = new PublisherInterstitialAd(activityRef.get());
                ad.setAdUnitId(adConfig.getAdUnit());
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdImpression() {
                        trackAdImpression(adConfig.getId(), String.valueOf(ad.hashCode()));
                        AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                                adConfig.getId(), false, ad.hashCode());
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION
                                && AppStateManager.getInstance().isAppVisibile()) {
                            ad.show();
                        }
                        trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(),
            adConfig.getAdUnit());
                        trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        interstitialClosed();
                        if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            ad.loadAd(getDFPBuilder(adConfig).build());
                        }
                        trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.d(TAG, "onAdFailedToLoad " + i);
                        trackAdFailed(adConfig.getId(), String.valueOf(i),
                                String.valueOf(ad.hashCode()));
                        // Retried after one minute if the ad is still neither loaded nor loading.
                        handler.postDelayed(() -> {
                            Log.d(TAG, "refresh interstitial");
                            if (!ad.isLoaded() && !ad.isLoading()) {
                                Log.d(TAG, "refresh interstitial -> start");
                                ad.loadAd(getDFPBuilder(adConfig).build());
                            }
                        }, REFRESH_TIME);
                    }
                });
                ad.loadAd(getDFPBuilder(adConfig).build());
                loadedAdsMap.put(adConfig.getId(), ad);
            }
        }
    }

    /**
     * The ad object is a MoPubInterstitial. Bids are attached to it just before load and detached
     * right after it.
     */
    private void setupInterstitial(TriggeredAdConfig.TriggersEnum trigger,
                                   PrebidInterstitialConfig adConfig) {
        // Creates one MoPub interstitial per config id. It follows the same trigger rules as the
        // other setups.
        if (adConfig != null && adConfig.getAdUnit() != null) {
            Object adObject = loadedAdsMap.get(adConfig.getId());
            if (adObject == null) {
                final MoPubInterstitial ad = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
                ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION
                                && AppStateManager.getInstance().isAppVisibile()) {
                            interstitial.show();
                        }
                        trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        Log.d(TAG, errorCode.toString());
                        // After one minute the interstitial is reloaded, except for SELECT_STATION
                        // ads, which are not retried. Because of the return, a failed
                        // SELECT_STATION ad is never loaded again here.
                        handler.postDelayed(() -> {
                            Log.d(TAG, "refresh interstitial");
                            if (interstitial == null ||
                                    trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION)
                                return;
                            Log.d(TAG, "refresh interstitial -> start");
                            interstitial.load();
                        }, REFRESH_TIME);
                        trackAdFailed(adConfig.getId(), errorCode.toString(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(),
                                adConfig.getAdUnit());
                        trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            interstitial.load();
                        }
                        trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                    }
                });
                // Bids must be attached before `load()` and detached right after; otherwise a
                // later load would reuse the same bid.
                Prebid.attachBids(ad, adConfig.getAdUnit(), context);
                ad.load();
                Prebid.detachUsedBid(ad);
                loadedAdsMap.put(adConfig.getId(), ad);
            }
        }
    }

    /**
     * AerServ interstitials are built with preload on and have no trigger parameter. They never
     * show on load, and `playTriggeredAd` shows them. After a dismissal, after one minute
     * following a failure, or when the app becomes visible again after a failure, a new instance
     * from the same config replaces the map entry. Tracking calls keep using the hash of the first
     * instance.
     */
    private void setupInterstitial(AerServInterstitialConfig adConfig) {
        Log.d(TAG, "setupAerServInterstitial");
        if (adConfig != null && adConfig.getAdUnit() != null) {
            Object adObject = loadedAdsMap.get(adConfig.getId());
            if (adObject == null) {
                Log.d(TAG, "setup AerServ interstitial");
                // A local handler, separate for each AerServ setup, so hiding the app cancels only
                // this interstitial's pending rebuild.
                final Handler handler = new Handler();
                AerServConfig aerServConfig = new AerServConfig(activityRef.get(),
                        adConfig.getAdUnit()).setPreload(true);
                final AerServInterstitial interstitial = new AerServInterstitial(aerServConfig);
                AppStateManager.getInstance().getAppVisibleObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(appVisible -> {
                            if (appVisible) {
                                // `remove` returns true only if a failure was recorded, so a fresh
                                // instance is created only for interstitials that failed.
                                if (interstitalAdFailed.remove(adConfig.getId())) {
                                    loadedAdsMap.put(adConfig.getId(), new
                                            AerServInterstitial(aerServConfig));
                                }
                            } else {
                                handler.removeCallbacksAndMessages(null);
                            }
                        }, throwable -> {
                            Log.e(TAG, "Could not observe app state", throwable);
                        });
                // SDK callbacks are moved onto the UI thread through the activity, because they
                // touch views and shared maps. The activity must still be alive when an event
                // arrives.
                aerServConfig.setEventListener((event, list) -> activityRef.get().runOnUiThread(() -> {
                    switch (event) {
                        case PRELOAD_READY:
                            interstitalAdFailed.remove(adConfig.getId());
                            break;
                        case AD_LOADED:
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "is loaded");
                            AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(),
                                    adConfig.getAdUnit());
                            trackAdLoad(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                            // While the ad is loaded, the repeating advertisement toast runs; it
                            // is cancelled again on dismissal.
                            if (showAdvertisement) {
                                showToastMsg();
                            }
                            break;
                        case AD_IMPRESSION:
                            int impressionHash = interstitial.hashCode();
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "  is ad impression");
                            AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                                    adConfig.getId(), false, impressionHash);
                            trackAdImpression(adConfig.getId(), String.valueOf(impressionHash));
                            break;
                        case AD_COMPLETED:
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "is completed");
                            break;
                        case AD_CLICKED:
                            trackAdClick(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                            break;
                        case AD_DISMISSED:
                            interstitialClosed();
                            // A fresh instance from the same config replaces the shown one, ready
                            // for the next trigger.
                            loadedAdsMap.put(adConfig.getId(), new AerServInterstitial(aerServConfig));
                            trackAdDismissed(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                            if (showAdvertisement) {
                                cancelToastMsg();
                            }
                            break;
                        case AD_FAILED:
                            String debugEventMessage;
                            // With two or more arguments, the first is the message and the second
                            // the integer code. Otherwise only the first argument's text is
                            // reported.
                            if (list.size() > 1) {
                                Integer errorCode = (Integer) list.get(1);
                                String errorMessage = (String) list.get(0);
                                debugEventMessage = "Ad failed with code=" + errorCode + ", reason=" + errorMessage;
                            } else {
                                debugEventMessage = "Ad Failed with message: " + list.get(0).toString();
                            }
                            // The failure is remembered so that returning to the foreground
                            // rebuilds this interstitial even if the delayed rebuild was cancelled
                            // when the app was hidden.
                            interstitalAdFailed.add(adConfig.getId());
                            trackAdFailed(adConfig.getId(), debugEventMessage, String.valueOf(interstitial.hashCode()));
                            Log.e(TAG, "Interstitial AerServ:" + adConfig.getAdUnit() + " failed with error:" + debugEventMessage);
                            handler.postDelayed(() ->
                                            loadedAdsMap.put(adConfig.getId(),
                                                    new AerServInterstitial(aerServConfig)),
                                    REFRESH_TIME);
                            break;
                        default:
                            Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + " " + event.toString() + " event fired with args: " + list.toString());
                            break;
                    }
                }));
                loadedAdsMap.put(adConfig.getId(), interstitial);
            }
        } else {
            Log.d(TAG, "setupAerServInterstitial null");
        }
    }

    /**
     * Audience Network interstitial with the same trigger rules. Errors are retried after one
     * minute, except for SELECT_STATION ads.
     */
    private void setupInterstitial(TriggeredAdConfig.TriggersEnum trigger,
                                   FacebookInterstitialConfig adConfig) {
        Log.d(TAG, "setupFacebookInterstitial");
        if (adConfig != null && adConfig.getAdUnit() != null) {
            Object adObject = loadedAdsMap.get(adConfig.getId());
            if (adObject == null) {
                Log.d(TAG, "setup facebook interstitial");
                final com.facebook.ads.InterstitialAd interstitialAd =
                        new com.facebook.ads.InterstitialAd(activityRef.get(), adConfig.getAdUnit());
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(),
                                adConfig.getAdUnit());
                        trackAdView(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        interstitialClosed();
                        if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            // Reloads through the `Ad` handed to the callback, which here is the
                            // same object stored in `loadedAdsMap`.
                            ad.loadAd();
                        }
                        trackAdDismissed(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d(TAG, "facebook interstitial failed to load " + adConfig.getClass().getSimpleName()
                                + " : " + adConfig.getAdUnit() + "code" + adError.getErrorCode()
                                + " " + adError.getErrorMessage());
                        handler.postDelayed(() -> {
                            Log.d(TAG, "refresh interstitial");
                            if (ad == null ||
                                    trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION)
                                return;
                            Log.d(TAG, "refresh interstitial -> start");
                            ad.loadAd();
                        }, REFRESH_TIME);
                        trackAdFailed(adConfig.getId(), adError.getErrorCode() + " " + adError.getErrorMessage(),
                                String.valueOf(interstitialAd.hashCode()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d(TAG, "facebook interstitial loaded");
                        if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION
                                && AppStateManager.getInstance().isAppVisibile()) {
                            interstitialAd.show();
                        }
                        trackAdLoad(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        trackAdClick(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        trackAdImpression(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                        AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                                adConfig.getId(), false, interstitialAd.hashCode());
                    }
                });
                // The object is stored right away, so repeated setups for this config id skip
                // creation even while the first load is still running.
                interstitialAd.loadAd();
                loadedAdsMap.put(adConfig.getId(), interstitialAd);
            }
        } else {
            Log.d(TAG, "setupFacebookInterstitial nulll");
        }
    }

    /**
     * MoPub interstitial for a regular MoPub config, with no Prebid bids. It is not created when
     * the activity is gone; the map stays empty for this id, so a later setup can try again.
     */
    private void setupInterstitial(TriggeredAdConfig.TriggersEnum trigger,
                                   MopubInterstitialConfig adConfig) {
        if (adConfig != null && adConfig.getAdUnit() != null) {
            Object adObject = loadedAdsMap.get(adConfig.getId());
            if (adObject == null && activityRef.get() != null) {
                Log.d(TAG, "load mopub interstitial");
                final MoPubInterstitial interstitial = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        Log.d(TAG, "mopub interstitial loaded");
                        if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION
                                && AppStateManager.getInstance().isAppVisibile()) {
                            moPubInterstitial.show();
                        }
                        trackAdLoad(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {
                        Log.d(TAG, "mopub interstitial failed " + errorCode.toString());
                        Log.d(TAG, errorCode.toString());
                        // A failed load is retried after one minute unless the trigger is
                        // SELECT_STATION.
                        handler.postDelayed(() -> {
                            Log.d(TAG, "refresh interstitial");
                            if (moPubInterstitial == null ||
                                    trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION)
                                return;
                            Log.d(TAG, "refresh interstitial -> start");
                            moPubInterstitial.load();
                        }, REFRESH_TIME);
                        trackAdFailed(adConfig.getId(), errorCode.toString(),
                                String.valueOf(interstitial.hashCode()));
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(),
                                adConfig.getAdUnit());
                        trackAdView(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                        trackAdClick(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                        if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            moPubInterstitial.load();
                        }
                        trackAdDismissed(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                    }
                });
                interstitial.load();
                loadedAdsMap.put(adConfig.getId(), interstitial);
            }
        }
    }

    /**
     * The config's own free time and rate, in seconds, take precedence over the global values set
     * by `setupTriggerTimes`.
     */
    private boolean canShowInterstitial(TriggeredAdConfig triggeredAdConfig) {
        return canShowInterstitial(triggeredAdConfig.getFreeTime() != null
                        ? triggeredAdConfig.getFreeTime() * 1000L : noInterstitialTime,
                triggeredAdConfig.getRate() != null
                        ? triggeredAdConfig.getRate() * 1000L : interstitialAdRate);
    }

    /**
     * All four conditions must hold: the app is visible, the free time since install has passed,
     * the rate since the last interstitial has passed, and playback is local rather than cast. For
     * example, with a rate of 600,000 ms and the last ad shown 300,000 ms ago, the result is
     * false.
     */
    private boolean canShowInterstitial(long freeTime, long rate) {
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "canShowInterstitial: free-> "
                + freeTime
                + ",rate-> " + rate
                + ",lastInterstitialTime->" + Util.getDate(lastInterstitialTime)
                + "current time->" + Util.getDate(currentTime));
        if (AppStateManager.getInstance().isAppVisibile()) {
            // With the default free time, an app installed two hours ago gives 7,200,000 <
            // 86,400,000, so no interstitial is shown yet.
            if ((currentTime - installTime) >= freeTime) {
                if ((currentTime - lastInterstitialTime) >= rate) {
                    if (PlayerManager.getInstance().getPlaybackLocation()
                            == PlayerManager.PlaybackLocation.LOCAL) {
                        return true;
                    } else {
                        Log.d(TAG, "player is casting. ads can't be displayed");
                    }
                } else {
                    Log.d(TAG, "ad pause not over");
                }
            } else {
                Log.d(TAG, "free time not over");
            }
        } else {
            Log.d(TAG, "app not visible");
        }
        return false;
    }

    public static void initialize(Context context) {
        // Replaces any existing instance without cleaning it. Call `clean()` first when
        // re-initializing.
        instance = new AdsManager(context);
    }

    public final void loadBottomBanner(ViewGroup bannerContainer, TextView adsLabel) {
        // Ads-free users never register a container, so later bottom-banner mappings cannot
        // display into it either.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        WeakReference<ViewGroup> bannerRef = new WeakReference<>(bannerContainer);
        // The container is registered so a bottom banner mapped later is shown in it too. If a
        // config is already known, the banner is also displayed right away.
        stationBannerViews.add(new WeakReference<>(bannerContainer));
        if (bannerAdConfig != null) {
            mainBottomBanners.add(bannerAdConfig.getAdUnit());
            displayBanner(bannerRef, adsLabel, null, bannerAdConfig, null);
        }
    }

    /**
     * Looks up the ad mapped to `viewId`. A triggered config becomes a tappable companion image,
     * and its ad is preloaded. A banner is displayed and, on the main tab, recorded as a main
     * banner for the tab rules in `resumeBanners`.
     */
    public void loadLayoutAd(ViewGroup bannerContainer, TextView adsLabel,
                             ImageView adsClose, String viewId, AdsListener adsListener,
                             boolean isMainTab) {
        Log.d(TAG, "loadLayoutAd " + viewId);
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        if (stationAdConfig == null || stationAdConfig.getViewAds().get(viewId) == null) {
            return;
        }
        AdvertisingConfig adConfig = stationAdConfig.getViewAds().get(viewId);
        if (adConfig instanceof TriggeredAdConfig) {
            loadCompanionAd(bannerContainer, ((TriggeredAdConfig) adConfig));
            preloadTriggerAd(adConfig);
        } else if (adConfig instanceof BannerAdConfig) {
            if (isMainTab) {
                mainBannersAdUnitIds.add(adConfig.getAdUnit());
            }
            displayBanner(new WeakReference<>(bannerContainer), adsLabel, adsClose,
                    adConfig, adsListener);
        }
    }

    public void loadAdForAdUnitId(ViewGroup bannerContainer, TextView adsLabel,
                                  ImageView adsClose, AdsListener adsListener,
                                  boolean isMainTab, String adUnitId) {
        Log.d(TAG, "loadAdForAdUnitId");
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        // Handles every station ad with this ad unit, so several configs sharing a unit each load.
        // It assumes a station config has been set up.
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig.getAdUnit().equals(adUnitId)) {
                if (adConfig instanceof TriggeredAdConfig) {
                    loadCompanionAd(bannerContainer, ((TriggeredAdConfig) adConfig));
                    preloadTriggerAd(adConfig);
                } else if (adConfig instanceof BannerAdConfig) {
                    if (isMainTab) {
                        mainBannersAdUnitIds.add(adConfig.getAdUnit());
                    }
                    displayBanner(new WeakReference<>(bannerContainer), adsLabel, adsClose,
                            adConfig, adsListener);
                }
            }
        }
    }

    private void loadCompanionAd(ViewGroup companionAdContainer, TriggeredAdConfig adConfig) {
        // Fills the container with the companion image and sets its height to 16:9 of the screen
        // width. A tap plays the ad with no delay, still subject to the timing gate.
        companionAdContainer.setPadding(0, 0, 0, 0);
        ImageView moreIcon = new ImageView(companionAdContainer.getContext());
        GlideManager.getGlide(companionAdContainer.getContext(),
                adConfig.getCompanionAd()).into(moreIcon);
        companionAdContainer.addView(moreIcon,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        companionAdContainer.setOnClickListener(v -> playTriggeredAd(adConfig, 0));
        WindowManager wm = (WindowManager) companionAdContainer.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // For example, a 1080 px wide screen gives 9 × 1080 / 16 = 9720 / 16 = 607 after integer
        // division. Without a `WindowManager` the width stays 0 and the height becomes 0.
        int height = 9 * metrics.widthPixels / 16;
        Util.setLayoutParamsHeightPixel(companionAdContainer, height);
        Util.setLayoutParamsHeightPixel(moreIcon, height);
    }

    /**
     * Walks only the direct children of `parent`, so banners nested deeper are not paused.
     */
    public void pauseBannersForParent(ViewGroup parent) {
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View adBanner = parent.getChildAt(i);
                pauseBanner(adBanner);
            }
        }
    }

    public void resetResumeAdHandler() {
        Log.d(TAG, "reset aerserv view");
        // Drops every queued banner resume and resets the spacing clock, so the next resume runs
        // without delay.
        adResumeHandler.removeCallbacksAndMessages(null);
        lastResumeTimeStamp = 0;
    }

    private void pauseBanner(View adBanner) {
        // MoPub and Audience Network banners match the first two branches and are left as they
        // are. Only AdMob views are paused and AerServ banners stopped. The log casts AerServ
        // banners to `AerServBannerExtended`.
        if (adBanner instanceof MoPubView) {
        } else if (adBanner instanceof com.facebook.ads.AdView) {
        } else if (adBanner instanceof AdView) {
            Log.d(TAG, "pause admob view " + ((AdView) adBanner).getAdUnitId());
            ((AdView) adBanner).pause();
        } else if (adBanner instanceof AerServBanner) {
            Log.d(TAG, "pause aerserv view " + ((AerServBannerExtended) adBanner).getAdUnitId());
            ((AerServBanner) adBanner).pause();
        }
    }

    /**
     * Direct children only. Each resume is spaced through `resumeBanner`.
     */
    public void resumeBannersForParent(ViewGroup parent) {
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View adBanner = parent.getChildAt(i);
                resumeBanner(adBanner);
            }
        }
    }

    private void resumeBanner(View adBanner) {
        // Resumes are queued at least seven seconds apart. If the last was scheduled at T, a call
        // at T+2s waits 5s and moves the mark to T+7s. A call at T+3s then has diff = −4s and
        // waits 11s, running at T+14s. The first call ever, with the mark at 0, runs at once.
        long currentTimeStamp = System.currentTimeMillis();
        long api_spacing = 7 * 1000L;
        long diff = currentTimeStamp - lastResumeTimeStamp;
        long delay = diff < api_spacing ? api_spacing - diff : 0;
        lastResumeTimeStamp = currentTimeStamp + delay;
        adResumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adBanner instanceof MoPubView) {
                } else if (adBanner instanceof com.facebook.ads.AdView) {
                } else if (adBanner instanceof AdView) {
                    Log.d(TAG, "resume admob view " + ((AdView) adBanner).getAdUnitId());
                    ((AdView) adBanner).resume();
                } else if (adBanner instanceof AerServBanner) {
                    Log.d(TAG, "resume aerserv view " + ((AerServBannerExtended) adBanner).getAdUnitId());
                    ((AerServBanner) adBanner).play();
                }
            }
        }, delay);
    }

    /**
     * Pauses only banners whose ad unit is registered as a main-tab unit.
     */
    public void pauseMainBanners() {
        for (WeakReference<Object> ref : allBanners) {
            Object banner = ref.get();
            if (banner instanceof AdView) {
                if (mainBannersAdUnitIds.contains(((AdView) banner).getAdUnitId())) {
                    pauseBanner((View) banner);
                }
            } else if (banner instanceof AerServBanner) {
                if (mainBannersAdUnitIds.contains(((AerServBannerExtended) banner).getAdUnitId())) {
                    pauseBanner((View) banner);
                }
            }
        }
    }

    public void resumeMainBanners() {
        resumeMainBanners(0);
    }

    /**
     * Does not resume anything directly. `tabPosition` is posted once for each live main-tab
     * banner found, and the tab owner reacts.
     */
    public void resumeMainBanners(int tabPosition) {
        for (WeakReference<Object> ref : allBanners) {
            Object banner = ref.get();
            if (banner instanceof AdView) {
                if (mainBannersAdUnitIds.contains(((AdView) banner).getAdUnitId())) {
                    TabChangedBus.getInstance().post(tabPosition);
                }
            } else if (banner instanceof AerServBanner) {
                if (mainBannersAdUnitIds.contains(((AerServBannerExtended) banner).getAdUnitId())) {
                    TabChangedBus.getInstance().post(tabPosition);
                }
            }
        }
    }

    public void removeMainBannerForAdUnitId(String adUnitId) {
        // Iterates over a copy so that removing entries from `allBanners` inside the loop does not
        // break the iteration. Every banner with the unit is destroyed or killed, and the unit is
        // removed from the main list.
        Iterator<WeakReference<Object>> adsIterator = new ArrayList<>(allBanners).iterator();
        while (adsIterator.hasNext()) {
            WeakReference<Object> ref = adsIterator.next();
            Object banner = ref.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                if (adView.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(ref);
                    mainBannersAdUnitIds.remove(adUnitId);
                    adView.destroy();
                }
            } else if (banner instanceof AerServBanner) {
                AerServBannerExtended aerServ = (AerServBannerExtended) banner;
                if (aerServ.getAdUnitId().equals(adUnitId)) {
                    allBanners.remove(ref);
                    mainBannersAdUnitIds.remove(adUnitId);
                    aerServ.kill();
                }
            }
        }
    }

    /**
     * Returns null, and logs it, when there is no station config or no view ad for this view id.
     */
    public String getAdUnitIdForViewId(String adViewId) {
        if (stationAdConfig != null
                && stationAdConfig.getViewAds() != null
                && stationAdConfig.getViewAds().size() > 0
                && stationAdConfig.getViewAds().containsKey(adViewId)) {
            return stationAdConfig.getViewAds().get(adViewId).getAdUnit();
        }
        Log.e(TAG, "Could not find corresponding adUnitId for adViewId:" + adViewId);
        return null;
    }

    public String getAdUnitIdForPlacement(LayoutAdConfig.PlacementEnum placement) {
        String adUnitId = null;
        // Needs a station config. If several layout configs share the placement, the last one in
        // the list wins.
        for (AdvertisingConfig config : stationAdConfig.getStationAds()) {
            if (config instanceof LayoutAdConfig
                    && ((LayoutAdConfig) config).getPlacement() == placement) {
                adUnitId = config.getAdUnit();
            }
        }
        return adUnitId;
    }

    public AdvertisingConfig getAdvertisingConfigByAdViewId(String adViewId) {
        if (stationAdConfig != null
                && stationAdConfig.getViewAds() != null
                && stationAdConfig.getViewAds().size() > 0
                && stationAdConfig.getViewAds().containsKey(adViewId)) {
            return stationAdConfig.getViewAds().get(adViewId);
        }
        Log.e(TAG, "Could not find corresponding adUnitId for adViewId:" + adViewId);
        return null;
    }

    public boolean hasStationAdWithPlacement(LayoutAdConfig.PlacementEnum placement) {
        String adUnitId = getAdUnitIdForPlacement(placement);
        return adUnitId != null;
    }

    /**
     * Destroys all registered banners and clears the banner lists.
     */
    public void resetBanners() {
        stationBannerViews.clear();
        // Cleared references are dropped as the list is walked, and live AdMob and AerServ banners
        // are torn down. The list is cleared afterwards in any case.
        Iterator<WeakReference<Object>> adsIterator = allBanners.iterator();
        while (adsIterator.hasNext()) {
            WeakReference<Object> ref = adsIterator.next();
            Object banner = ref.get();
            if (banner == null) {
                adsIterator.remove();
            } else if (banner instanceof AdView) {
                ((AdView) banner).destroy();
            } else if (banner instanceof AerServBanner) {
                ((AerServBanner) banner).kill();
            }
        }
        allBanners.clear();
        mainBannersAdUnitIds.clear();
        mainBottomBanners.clear();
    }

    private void cleanInternal() {
        // Both subscriptions are nulled after unsubscribing, so a second call does nothing for
        // them. Rewarded views in `loadedAdsMap` get their own clean-up.
        if (appStateSubscriber != null) {
            appStateSubscriber.unsubscribe();
            appStateSubscriber = null;
        }
        if (userConsentSubscription != null) {
            userConsentSubscription.unsubscribe();
            userConsentSubscription = null;
        }
        for (Object adObject : loadedAdsMap.values()) {
            if (adObject instanceof AdvertisingRewardedView) {
                ((AdvertisingRewardedView) adObject).clean();
            }
        }
    }

    public static void clean() {
        // Cleans up the instance and clears the static field, so `getInstance()` returns null
        // until the next `initialize`.
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean showPrerollAds(Stream stream) {
        // Cleared before any early return, so a null stream, a missing config or an ads-free user
        // also leaves no PAUSE or STREAM_END ad mapped.
        triggeredAds.clear();
        if (stream == null) {
            return false;
        }
        if (stationAdConfig == null) {
            return false;
        }
        if (PlayBillingManager.getInstance().isAdsFree()) {
            return false;
        }
        // Triggers are rebuilt from station, then channel, then stream ads. Later levels replace
        // earlier ones for the same trigger, so a stream's PLAY ad overrides the station's.
        mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
        if (stream.getChannel() != null) {
            mapAdsOnTriggers(stationAdConfig.getChannelAds().get(stream.getChannel().getId()));
        }
        mapAdsOnTriggers(stationAdConfig.getStreamAds().get(stream.getId()));
        Log.d(TAG, "showPrerollAds");
        // Returns true only when the ad takes over starting playback, as the rewarded and VAST
        // paths do; the caller should then not start the stream. An ordinary interstitial is
        // scheduled after `interstitialOnPlayDelay` seconds while the method returns false, so the
        // stream plays alongside.
        TriggeredAdConfig adConfig = triggeredAds.get(TriggeredAdConfig.TriggersEnum.PLAY);
        if (adConfig != null && canShowInterstitial(adConfig)) {
            if (adConfig instanceof FacebookRewardedConfig
                    || ((adConfig instanceof AerServRewardedConfig))) {
                // The stream is started by the rewarded listener on close, on failure, or at once
                // when no ad is ready.
                triggerRewardedAd(adConfig, stream, 0, true);
                return true;
            } else if (adConfig instanceof DFPVastConfig) {
                // Pauses playback, publishes the stream as a NONE entry so the player UI shows it,
                // then plays the VAST ad. `playCurrent` resumes the stream after completion or an
                // error.
                PlayerManager.getInstance().pause();
                EntryEvent entry = new EntryEvent(stream, EntryEvent.State.NONE, 0);
                PlayerManager.getInstance().updateEntry(entry);
                GeneralActionBus.getInstance().post("show_player");
                setupAndPlayEmbeddedAd(((DFPVastConfig) adConfig));
                return true;
            } else {
                playTriggeredAd(adConfig, interstitialOnPlayDelay);
            }
        }
        return false;
    }

    private void playTriggeredAd(TriggeredAdConfig triggeredAdConfig, long delay) {
        Log.d(TAG, "playTriggeredAd " + delay);
        // Ads-free users still release a waiting `adsListener`, so nothing waits on an
        // interstitial that never comes.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            interstitialClosed();
            return;
        }
        // `delay` is in seconds. The gate is checked again when the delay ends, using the config's
        // own values or the globals; for example, a 5 s delay re-checks visibility 5,000 ms later.
        // A null config shows nothing.
        handler.postDelayed(() -> {
            Log.d(TAG, "playTriggeredAd->handler");
            long localNoInterstitialTime = triggeredAdConfig != null && triggeredAdConfig.getFreeTime() != null
                    ? triggeredAdConfig.getFreeTime() * 1000L : noInterstitialTime;
            long localInterstitialAdRate = triggeredAdConfig != null && triggeredAdConfig.getRate() != null
                    ? triggeredAdConfig.getRate() * 1000L : interstitialAdRate;
            if (triggeredAdConfig != null && canShowInterstitial(localNoInterstitialTime, localInterstitialAdRate)) {
                Log.d(TAG, "show interstitial");
                if (triggeredAdConfig instanceof DFPVastConfig) {
                    setupAndPlayEmbeddedAd(((DFPVastConfig) triggeredAdConfig));
                } else {
                    // Only a preloaded, ready object is shown, and the last-interstitial time is
                    // updated only when something is shown. AerServ interstitials are shown
                    // without a readiness check.
                    Object adObject = loadedAdsMap.get(triggeredAdConfig.getId());
                    if (adObject != null) {
                        if (adObject instanceof InterstitialAd) {
                            InterstitialAd interstitialAd = ((InterstitialAd) adObject);
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (adObject instanceof PublisherInterstitialAd) {
                            PublisherInterstitialAd interstitialAd = ((PublisherInterstitialAd) adObject);
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (adObject instanceof com.facebook.ads.InterstitialAd) {
                            com.facebook.ads.InterstitialAd interstitialAd = ((com.facebook.ads.InterstitialAd) adObject);
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                                updateLastInterstitialTime();
                            }
                        } else if (adObject instanceof MoPubInterstitial) {
                            MoPubInterstitial interstitial = (MoPubInterstitial) adObject;
                            if (interstitial.isReady()) {
                                Log.d(TAG, "showMoPub");
                                interstitial.show();
                                updateLastInterstitialTime();
                            } else {
                                Log.d(TAG, "mopub interstitial not loaded");
                            }
                        } else if (adObject instanceof AdvertisingRewardedView) {
                            AdvertisingRewardedView advertisingRewardedView = ((AdvertisingRewardedView) adObject);
                            if (advertisingRewardedView.isLoaded()) {
                                Log.d(TAG, "play rewarded ad->id:" + triggeredAdConfig.getId() + " " + triggeredAdConfig.getAdUnit());
                                advertisingRewardedView.show();
                                updateLastInterstitialTime();
                            }
                        } else if (adObject instanceof AerServInterstitial) {
                            AerServInterstitial interstitial = (AerServInterstitial) adObject;
                            Log.d(TAG, "playTriggeredAd->aerserv->show");
                            interstitial.show();
                            updateLastInterstitialTime();
                        }
                    }
                }
            }
        }, delay * 1000L);
    }

    private void setupAndPlayEmbeddedAd(DFPVastConfig vastAdConfig) {
        Log.d(TAG, "setupAndPlayEmbeddedAd");
        if (mAdsLoader != null) {
            // Listeners are detached from the previous loader so its late callbacks do not act on
            // a new ad.
            mAdsLoader.removeAdErrorListener(adErrorListener);
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
        }
        // A missing config or an empty tag URL ends the attempt and releases any waiting
        // `adsListener`.
        if (vastAdConfig == null || StringUtil.isStringEmpty(vastAdConfig.getAdUnit())) {
            Log.e(TAG, "No VAST ad tag URL specified");
            interstitialClosed();
            return;
        }
        if (playingVastManager != null) {
            playingVastManager.destroy();
        }
        adErrorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.e(TAG,
                        "failed to load DFP VAST" + adErrorEvent.getError().toString());
                // A load error restarts the paused content and records the failure.
                PlayerManager.getInstance().playCurrent();
                trackAdFailed(vastAdConfig.getId(), adErrorEvent.getError().toString(), null);
            }
        };

        adsLoadedListener = adsManagerLoadedEvent -> {
            // The loaded manager is kept in `playingVastManager` so visibility and entry changes
            // can pause, resume or destroy it.
            playingVastManager = adsManagerLoadedEvent.getAdsManager();
            playingVastManager.addAdErrorListener(adErrorEvent -> {
                Log.e(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
                PlayerManager.getInstance().playCurrent();
                trackAdFailed(vastAdConfig.getId(), adErrorEvent.getError().toString(), null);
            });
            playingVastManager.addAdEventListener(adEvent -> {
                Log.d(TAG, "Event: " + adEvent.getType());
                switch (adEvent.getType()) {
                    case LOADED:
                        // LOADED tells the UI whether to show an inline audio or video ad, based
                        // on the ad's content type, then starts playback.
                        if (adEvent.getAd().getContentType().contains("audio")) {
                            updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_AUDIO));
                        } else {
                            updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_VIDEO));
                        }
                        trackAdLoad(vastAdConfig.getId(), null);
                        playingVastManager.start();
                        break;
                    // IMA asks for content to resume when the ad ends or is skipped. The inline UI
                    // is hidden and the dismissal is tracked.
                    case CONTENT_RESUME_REQUESTED:
                        updateEntry(new AdsEvent(AdsEvent.Type.HIDE_INLINE_VIDEO));
                        interstitialClosed();
                        trackAdVideoDismissed(vastAdConfig.getId());
                        break;
                    case CLICKED:
                        trackAdClick(vastAdConfig.getId(), null);
                        break;
                    // Completion destroys the manager, clears the field so visibility changes no
                    // longer touch it, and restarts the content.
                    case COMPLETED:
                        if (playingVastManager != null) {
                            playingVastManager.destroy();
                            playingVastManager = null;
                        }
                        trackAdVideoSuccess(vastAdConfig.getId());
                        PlayerManager.getInstance().playCurrent();
                        break;
                    default:
                        break;
                }
            });
            playingVastManager.init();
        };
        ImaSdkSettings settings = new ImaSdkSettings();
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = sdkFactory.createAdsLoader(context, settings);
        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);
        // An AdDisplayContainer is passed to the request and tells the SDK where to render ads.
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adsContainer.setVisibility(View.VISIBLE);
        adDisplayContainer.setAdContainer(adsContainer);
        // Request AdsLoader to request the ads.
        AdsRequest request = sdkFactory.createAdsRequest();
        // The config's ad unit holds the VAST tag URL.
        request.setAdTagUrl(vastAdConfig.getAdUnit());
        request.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(request);
    }

    public void setAdsContainer(RelativeLayout adsContainer) {
        this.adsContainer = adsContainer;
    }

    private void interstitialClosed() {
        // The listener is notified at most once, then cleared so later closes do not call it
        // again.
        if (adsListener != null) {
            adsListener.onAdClosed();
            adsListener = null;
        }
    }

    public void renderAdsInPlayer(ViewGroup bannerContainer, TextView adsLabel, ImageView adsClose,
                                  String adViewId, AdsListener adsListener) {
        // Prefers the first LARGE station banner placed in the player or with no placement. Only
        // when there is none does it fall back to the view ad for `adViewId`, treated as not on
        // the main tab.
        if (stationAdConfig == null) {
            return;
        }
        AdvertisingConfig adConfig = null;
        for (AdvertisingConfig config : stationAdConfig.getStationAds()) {
            if (config instanceof BannerAdConfig) {
                if (BannerAdConfig.SizeEnum.LARGE == ((BannerAdConfig) config).getSize()) {
                    BannerAdConfig adConf = ((BannerAdConfig) config);
                    if (adConf.getPlacement() == null ||
                            adConf.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER) {
                        adConfig = adConf;
                        break;
                    }
                }
            }
        }
        if (adConfig != null) {
            Log.d(TAG, "renderAdsInPlayer - loadLayoutAd " + adConfig.getAdUnit());
            if (PlayBillingManager.getInstance().isAdsFree()) {
                return;
            }
            displayBanner(new WeakReference<>(bannerContainer), adsLabel, adsClose,
                    adConfig, adsListener);
        } else {
            if (!TextUtils.isEmpty(adViewId) && stationAdConfig.getViewAds().containsKey(adViewId)) {
                loadLayoutAd(bannerContainer, adsLabel, adsClose, adViewId, adsListener, false);
            }
        }
    }

    /**
     * Makes the same choice as `renderAdsInPlayer`: true for a LARGE player or unplaced banner, or
     * when the view id has a view ad.
     */
    public boolean hasPlayerAds(String viewId) {
        if (stationAdConfig == null) {
            return false;
        }
        for (AdvertisingConfig config : stationAdConfig.getStationAds()) {
            if (config instanceof BannerAdConfig) {
                if (BannerAdConfig.SizeEnum.LARGE == ((BannerAdConfig) config).getSize()) {
                    BannerAdConfig adConfig = ((BannerAdConfig) config);
                    if (adConfig.getPlacement() == null ||
                            adConfig.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER) {
                        return true;
                    }
                }
            }
        }
        return !TextUtils.isEmpty(viewId) && stationAdConfig.getViewAds().containsKey(viewId);
    }

    public void triggerRestrictedAd(Stream restrictedStream, int rewardTime) {
        // Uses the first AdMob, Audience Network or AerServ rewarded config. With none, the
        // restricted stream plays at once, with no reward. It needs a station config.
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof AdmobRewardedConfig
                    || adConfig instanceof FacebookRewardedConfig
                    || (adConfig instanceof AerServRewardedConfig)) {
                triggerRewardedAd(adConfig, restrictedStream, rewardTime, false);
                return;
            }
        }
        if (restrictedStream != null) {
            PlayerManager.getInstance().play(restrictedStream);
        }
    }

    public void triggerAdReport(String adViewId, String adUnitId, Event.ScreenEnum screen) {
        // The id sent may be null when no matching banner config is found.
        String configId = getAdConfigId(adViewId, adUnitId);
        AdReportingBus.getInstance().post(new AdReportingEvent(configId, screen));
    }

    public void triggerAdReport(String adViewId, Event.ScreenEnum screen) {
        if (stationAdConfig == null) {
            return;
        }
        BannerAdConfig adConfig = null;
        for (AdvertisingConfig config : stationAdConfig.getStationAds()) {
            if (config instanceof BannerAdConfig) {
                if (BannerAdConfig.SizeEnum.LARGE == ((BannerAdConfig) config).getSize()) {
                    BannerAdConfig adConf = ((BannerAdConfig) config);
                    if (adConf.getPlacement() == null ||
                            adConf.getPlacement() == LayoutAdConfig.PlacementEnum.PLAYER) {
                        adConfig = adConf;
                        break;
                    }
                }
            }
        }
        // Reports the player's large banner when there is one; otherwise the banner mapped to
        // `adViewId`.
        String configId = adConfig != null ? adConfig.getId() : getAdConfigIdByViewId(adViewId);
        AdReportingBus.getInstance().post(new AdReportingEvent(configId, screen));
    }

    private String getAdConfigId(String adViewId, String adUnitId) {
        // Looks up by ad unit only when no view id is given. It returns the first banner config
        // with that unit and otherwise falls back to the view-id lookup.
        if (TextUtils.isEmpty(adViewId) && !TextUtils.isEmpty(adUnitId)
                && stationAdConfig != null && stationAdConfig.getStationAds() != null) {
            for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
                if (adConfig.getAdUnit().equals(adUnitId) && adConfig instanceof BannerAdConfig) {
                    return adConfig.getId();
                }
            }
        }
        return getAdConfigIdByViewId(adViewId);
    }

    private String getAdConfigIdByViewId(String adViewId) {
        if (!TextUtils.isEmpty(adViewId)
                && stationAdConfig != null
                && stationAdConfig.getViewAds().containsKey(adViewId)) {
            AdvertisingConfig adConfig = stationAdConfig.getViewAds().get(adViewId);
            // Only banner configs are reported; a view mapped to a triggered ad yields null.
            if (adConfig != null && adConfig instanceof BannerAdConfig) {
                return adConfig.getId();
            }
        }
        return null;
    }

    /**
     * Shows the loaded rewarded ad for the given config; the restricted stream is played
     * once the ad is closed or cannot be shown.
     */
    private synchronized void triggerRewardedAd(AdvertisingConfig adConfig, Stream restrictedStream,
                                                int rewardTime, boolean isInterstitial) {
        if (stationAdConfig == null) {
            Log.e(TAG, "No station ad config provided");
            return;
        }
        String adConfigLog = "id:" + adConfig.getId() + "," + "adUnit:" + adConfig.getAdUnit();
        Log.d(TAG, "triggerRewardedAd-> "
                + adConfigLog + "  rewardTime  " + (restrictedStream != null ? restrictedStream.getId() : ""));
        try {
            AdvertisingRewardedView advertisingRewardedView = ((AdvertisingRewardedView)
                    loadedAdsMap.get(adConfig.getId()));
            // Replaces any earlier listener on the view, so only the latest call's stream and
            // reward time apply. On close it adds bonus time, plays the stream and reloads the ad.
            // It counts as an interstitial for rate limiting only when used as a preroll.
            advertisingRewardedView.setListener(new AdsListener() {
                @Override
                void onAdClosed() {
                    RestrictionsManager.getInstance().addBonusTime(rewardTime);

                    if (restrictedStream != null) {
                        PlayerManager.getInstance().play(restrictedStream);
                    }
                    advertisingRewardedView.load();
                    if (isInterstitial) {
                        updateLastInterstitialTime();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    Log.e(TAG, "Rewarded failed to load->" + adConfigLog);
                    if (restrictedStream != null && !PlayerManager.getInstance().isPlaying()) {
                        PlayerManager.getInstance().play(restrictedStream);
                    } else {
                        Log.d(TAG, "nothing to start");
                    }
                }

                @Override
                public void onAdRewarded() {
                }
            });
            // Prompt-style views are posted on `RewardedAdBus` for the UI to ask the user. Other
            // loaded views pause playback and show at once. If nothing is loaded, the stream plays
            // straight away.
            if (advertisingRewardedView.isTriggeredByPrompt() && advertisingRewardedView.isLoaded()) {
                RewardedAdBus.getInstance().post(
                        new RewardedAdEvent(advertisingRewardedView, restrictedStream));
            } else if (advertisingRewardedView.isLoaded()) {
                PlayerManager.getInstance().pause();
                advertisingRewardedView.show();
            } else {
                if (restrictedStream != null) {
                    PlayerManager.getInstance().play(restrictedStream);
                } else {
                    Log.d(TAG, "nothing to start");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not triggerRewardedAd for config id:" + adConfig.getId() + ",adUnitId:" + adConfig.getAdUnit(), e);
            if (restrictedStream != null) {
                PlayerManager.getInstance().play(restrictedStream);
            }
        }
    }

    private void updateLastInterstitialTime() {
        // Persisted so the rate limit also holds across app restarts.
        lastInterstitialTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong(KEY_LAST_INTERSTITIAL_TIME, lastInterstitialTime).apply();
    }

    public boolean rewardedAdReady() {
        // Only the first rewarded config in the list decides the result, loaded or not. An
        // exception while checking it moves on to the next config.
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            try {
                if (adConfig instanceof AdmobRewardedConfig
                        || adConfig instanceof FacebookRewardedConfig
                        || (adConfig instanceof AerServRewardedConfig)) {
                    AdvertisingRewardedView advertisingRewardedView = ((AdvertisingRewardedView)
                            loadedAdsMap.get(adConfig.getId()));
                    return advertisingRewardedView != null && advertisingRewardedView.isLoaded();
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not check for ready rewards for config:" + adConfig.getId(), e);
            }
        }
        Log.d(TAG, "no rewareded ad ready");
        return false;
    }

    public boolean isRewardedAdFacebook() {
        // True as soon as any Audience Network rewarded view exists, whether or not it has loaded.
        for (AdvertisingConfig adConfig : stationAdConfig.getStationAds()) {
            if (adConfig instanceof FacebookRewardedConfig) {
                AdvertisingRewardedView advertisingRewardedView = ((AdvertisingRewardedView)
                        loadedAdsMap.get(adConfig.getId()));
                if (advertisingRewardedView != null) {
                    return true;
                }
            }
        }
        return false;
    }

    void trackAdImpression(String adConfigId, String instanceId) {
        // Impressions and clicks are sent from log level 1 up, tagged with the station from the
        // last `setupStationConfigs`.
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdImpression(station, adConfigId, instanceId);
        }
    }

    void trackAdClick(String adConfigId, String instanceId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdClick(station, adConfigId, instanceId);
        }
    }

    void trackAdLoad(String adConfigId, String instanceId) {
        // Loads and failed loads are the most verbose events and are sent only from level 3 up.
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdLoad(station, adConfigId, instanceId);
        }
    }

    private void trackAdFailed(String adConfigId, String error, String instanceId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdFailed(station, adConfigId, error, instanceId);
        }
    }

    void trackAdRewardSuccess(String adConfigId, String instanceId) {
        // Reward outcomes, video results, views and dismissals are sent from level 2 up.
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardSuccess(station, adConfigId, instanceId);
        }
    }

    void trackAdRewardFailed(String adConfigId, String error, String instanceId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdRewardFailed(station, adConfigId, error, instanceId);
        }
    }

    private void trackAdVideoSuccess(String adConfigId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoSuccess(station, adConfigId);
        }
    }

    private void trackAdVideoDismissed(String adConfigId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdVideoDismissed(station, adConfigId);
        }
    }

    private void trackAdView(String adConfigId, String instanceId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdView(station, adConfigId, instanceId);
        }
    }

    void trackAdDismissed(String adConfigId, String instanceId) {
        if (adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL) {
            AnalyticsManager.getInstance().trackAdDismissed(station, adConfigId, instanceId);
        }
    }

    public BannerAdConfig getBannerAdConfig() {
        return bannerAdConfig;
    }

    private Toast buildToastMessage() {
        // The inflated layout replaces the toast's default text view. The toast sits at the bottom
        // left, 10 px in from the edge.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Toast toast = Toast.makeText(context, StringsManager.getInstance().getString(R.string.an_advertisement), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 10, 0);
        toast.setView(inflater.inflate(R.layout.an_advertisement_toast, null));
        return toast;
    }

    private void cancelToastMsg() {
        // Sets the flag first so that a loop callback already running stops instead of showing
        // another toast.
        adDissmissed = true;
        if (toastAdMsg != null) {
            toastAdMsg.cancel();
        }
        interstitialHandler.removeCallbacksAndMessages(null);
    }

    private void showToastMsg() {
        // Shows the toast after 1 s, then rebuilds and re-shows it every 2 s. Because 2 s is
        // shorter than a long toast, the message stays on screen until `cancelToastMsg` sets the
        // flag and removes pending callbacks.
        adDissmissed = false;
        interstitialHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adDissmissed) {
                    if (toastAdMsg != null) {
                        toastAdMsg.cancel();
                    }
                    interstitialHandler.removeCallbacksAndMessages(null);
                } else {
                    if (toastAdMsg != null) {
                        toastAdMsg.cancel();
                    }
                    toastAdMsg = buildToastMessage();
                    toastAdMsg.show();
                    interstitialHandler.postDelayed(this, 2000);
                }
            }
        }, 1000);
    }

    /**
     * A listener for banner and interstitials ads
     */
    public static abstract class AdsListener {
        /**
         * Package-private, so only classes in this package can override the close callback.
         * `triggerRewardedAd` overrides it to play the restricted stream.
         */
        void onAdClosed() {
        }

        public void onAdFailedToLoad() {
        }

        public void onAdLoaded() {
        }

        public void onAdRewarded() {
        }
    }
}
