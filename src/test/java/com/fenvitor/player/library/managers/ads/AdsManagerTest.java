/*
 * Drives AdsManager end to end under Robolectric, against a local HTTP server on port 8090 that
 * serves stubs/player-api and records the request paths it receives. @Before resets the AerServ
 * SDK, starts the server, registers the LIVE media with ShadowMediaPlayer, installs a fresh
 * application config and waits until every station-1 ad download has been logged as loaded. Every
 * test then calls startApp, which replaces the PlayerManager and AdsManager singletons and builds
 * the activity; @After relies on that controller. Assertions read effects from views, the server's
 * request list, shared preferences and the AdsManager and AnalyticsManager log lines captured by
 * ShadowLog. Helpers either idle the main looper or advance its clock.
 */
package com.fenvitor.player.library.managers.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerserv.sdk.AerServSdk;
import com.aerserv.sdk.view.ASWebviewInterstitialActivity;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AdReportingBus;
import com.fenvitor.player.library.ui.engine.views.ads.AerservUserConsentDialogFragment;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdEvent;
import com.fenvitor.player.library.ui.engine.views.station.TabChangedBus;
import com.fenvitor.playerlibrary.model.AerServRewardedConfig;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.mopub.common.MoPub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import playerapi.PlayerApiServer;

/** AdsManager as the app sets it up, with the ads of station-1 served by the player API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    private static final String LIVE = "http://localhost:8090/live.mp3";
    private PlayerApiServer server;
    private ActivityController<SingleScreenActivity> controller;
    private SingleScreenActivity activity;
    private AdsManager ads;

    @Before
    public void initialize() throws Exception {
        AerServSdk.init(null, null); // the stand-in keeps its site id from test to test
        // A new server per test, stopped in @After, so the request counts read by downloads()
        // start from zero.
        server = new PlayerApiServer(new File("stubs/player-api"), 8090).start();
        // The entry means 60 000 ms of duration and a 100 ms preparation delay, which is why tests
        // idle 100 ms after a play before they expect the player to be playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(60000, 100));
        // A fresh application config, so the activity hears one result. Activities that other tests
        // left hear it too and set up their station's ads: that is waited out.
        List<Boolean> results = new ArrayList<>();
        Initializer.clean();
        Initializer.getInstance().subscribe(result -> {
            results.add(result);
            setApplication("logLevel: 0"); // the settings of these tests, whatever application.json says
        });
        // Results delivered during subscribe itself are counted as stale, so the wait needs one
        // more result that arrives afterwards.
        int stale = results.size();
        waitFor(() -> results.size() > stale);
        // Gives downloads triggered by the new config time to reach the server before they are
        // counted; otherwise both counts in the next wait could match at zero.
        Thread.sleep(200);
        waitFor(() -> downloads() == logged("loaded station station-1 configs"));
    }

    @After
    public void stop() {
        // Needs the controller set by startApp, which every test calls.
        controller.pause().stop().destroy();
        server.stop();
        // The ads-free flag sits on a singleton, so it is reset here or
        // anAdsFreeAccountShowsNoBanners would leave banners off for later tests.
        PlayBillingManager.getInstance().setAdsFree(false);
        AdsManager.clean();
    }

    @Test
    public void appStartSetsUpTheDownloadedStationAdsWithTheBottomBanner() {
        startApp();
        ViewGroup bottomBanner = (ViewGroup) activity.findViewById(R.id.bottom_banner);
        TextView label = (TextView) activity.findViewById(R.id.bottom_banner_label);
        // Exactly one child: the AdView of the station's bottom banner config.
        assertEquals(1, bottomBanner.getChildCount());
        assertEquals("ca-app-pub-station-bottom", ((AdView) bottomBanner.getChildAt(0)).getAdUnitId());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Advertisement", label.getText().toString());

        long downloads = downloads();
        ads.getStationConfig("station-2"); // not subscribed: nothing downloaded
        // station-2 has no config loaded, so setting it up leaves no banner config. Switching back
        // to station-1 reuses the config already held, which the unchanged download count
        // confirms.
        ads.setupStationConfigs(activity, station("station-2"));
        assertNull(ads.getBannerAdConfig());
        ads.setupStationConfigs(activity, station("station-1"));
        assertEquals("station-bottom", ads.getBannerAdConfig().getId());
        assertEquals(downloads, downloads());
    }

    @Test
    public void anAdsFreeAccountShowsNoBanners() {
        // Set before startApp, so the bottom banner set up at start is already suppressed.
        PlayBillingManager.getInstance().setAdsFree(true);
        startApp();
        ViewGroup layoutAd = container();
        ads.loadLayoutAd(layoutAd, null, null, "news", null, true);
        // Runs posted work, so a banner added later would already be counted below.
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bottom_banner)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_banner_label).getVisibility());
        assertEquals(0, layoutAd.getChildCount());
    }

    @Test
    public void layoutAndPlayerAdsShowTheBannerOfTheirNetworkOrTheCompanionImage() {
        startApp();
        String[] viewIds = {"news", "dfp", "facebook", "aerserv", "prebid", "mopub"};
        List<Class<?>> views = Arrays.asList(AdmobBannerView.class, DFPBannerView.class, FacebookBannerView.class,
                AerServBannerView.class, PrebidBannerView.class, MopubBannerView.class);
        for (int i = 0; i < viewIds.length; i++) { // built only: the real Facebook SDK would go online
            AdvertisingBannerView view = AdvertisingBannerView.builder(activity).withParentContainer(container())
                    .withAdConfig(ads.getAdvertisingConfigByAdViewId(viewIds[i])).build();
            // The view id is the failure message, so a mismatch names the ad view that built the
            // wrong class.
            assertEquals(viewIds[i], views.get(i), view.getClass());
        }
        ViewGroup news = container();
        ads.loadLayoutAd(news, null, null, "news", null, false);
        assertEquals("ca-app-pub-news", ((AdView) news.getChildAt(0)).getAdUnitId());
        ViewGroup companion = container();
        ads.loadLayoutAd(companion, null, null, "companion", null, false);
        assertTrue(companion.getChildAt(0) instanceof ImageView);
        // The companion container gets 9/16 of the screen width as its height. For example, a
        // 360-pixel-wide display gives 3240 / 16 = 202 px after integer division.
        assertEquals(9 * activity.getResources().getDisplayMetrics().widthPixels / 16, companion.getLayoutParams().height);
        assertTrue(companion.hasOnClickListeners());

        ViewGroup byAdUnit = container();
        ads.loadAdForAdUnitId(byAdUnit, null, null, null, false, "/station/prebid");
        ads.loadAdForAdUnitId(byAdUnit, null, null, null, false, "ca-app-pub-station-pause");
        // Both ad units went into one container: the second call adds its image after the Prebid
        // PublisherAdView instead of replacing it.
        assertEquals(PublisherAdView.class, byAdUnit.getChildAt(0).getClass());
        assertTrue(byAdUnit.getChildAt(1) instanceof ImageView);

        ViewGroup player = container();
        TextView label = new TextView(activity);
        ads.renderAdsInPlayer(player, label, null, "news", null); // the LARGE station banner, not the view's
        idle();
        assertEquals(PublisherAdView.class, player.getChildAt(0).getClass());
        assertEquals("Advertisement", label.getText().toString());
        assertTrue(ads.hasPlayerAds(null));
    }

    @Test
    public void resumeBannersPausesOrPostsTheMainBannersAndAlwaysResumesTheBottomBanner() {
        startApp();
        ads.loadLayoutAd(container(), null, null, "news", null, true);
        ads.loadLayoutAd(container(), null, null, "music", null, false);
        ads.loadLayoutAd(container(), null, null, "aerserv", null, false);
        List<Integer> tabs = new ArrayList<>();
        TabChangedBus.getInstance().observe().subscribe(tabs::add);

        // With isMainTab true, the banner loaded with the last flag true (news) is paused, the
        // other main banners and the bottom banner are resumed, and nothing is published on
        // TabChangedBus.
        assertEquals(set("pause admob view ca-app-pub-news", "resume admob view ca-app-pub-station-bottom",
                "resume admob view ca-app-pub-music", "resume aerserv view aerserv-placement"), pausedAndResumed(true));
        assertTrue(tabs.isEmpty());
        // With false, the flagless banners are paused instead and news is neither paused nor
        // resumed. The tab index 2 given to resumeBanners then reaches TabChangedBus.
        assertEquals(set("resume admob view ca-app-pub-station-bottom", "pause admob view ca-app-pub-music",
                "pause aerserv view aerserv-placement"), pausedAndResumed(false));
        assertEquals(Collections.singletonList(2), tabs);
    }

    @Test
    public void removedAndResetBannersAreDestroyed() {
        startApp();
        TextView news = new TextView(activity);
        TextView aerServ = new TextView(activity);
        TextView music = new TextView(activity);
        ads.loadLayoutAd(container(), news, null, "news", null, true);
        ads.loadLayoutAd(container(), aerServ, null, "aerserv", null, false);
        ads.loadLayoutAd(container(), music, null, "music", null, false);
        ads.removeMainBannerForAdUnitId("ca-app-pub-news"); // before the ads report loading
        ads.removeMainBannerForAdUnitId("aerserv-placement");
        idle();
        // The removed banners never set their labels, while music, which was not removed, shows
        // its label once loaded. Removed banners also drop out of the pause and resume log.
        assertEquals("", news.getText().toString());
        assertEquals("", aerServ.getText().toString());
        assertEquals("Advertisement", music.getText().toString());
        assertEquals(set("resume admob view ca-app-pub-station-bottom", "resume admob view ca-app-pub-music"),
                pausedAndResumed(true));

        TextView again = new TextView(activity);
        ads.loadLayoutAd(container(), again, null, "news", null, true);
        ads.resetBanners();
        idle();
        assertEquals("", again.getText().toString());
        // resetBanners leaves nothing to pause or resume, not even the bottom banner.
        assertTrue(pausedAndResumed(true).isEmpty());
    }

    @Test
    public void adReportsNameTheConfigOfTheViewAdUnitOrPlayerBanner() {
        startApp();
        List<String> configIds = new ArrayList<>();
        AdReportingBus.getInstance().observe().subscribe(event -> configIds.add(event.getConfigId()));
        ads.triggerAdReport("news", null, Event.ScreenEnum.NEWS);
        ads.triggerAdReport(null, "ca-app-pub-station-bottom", Event.ScreenEnum.PLAYER);
        ads.triggerAdReport(null, "ca-app-pub-station-pause", Event.ScreenEnum.PLAYER); // not a banner
        ads.triggerAdReport("news", Event.ScreenEnum.PLAYER);
        // A view id maps to its view config and a banner ad unit to its banner config. A
        // non-banner unit (pause) gives null, and the two-argument form with PLAYER gives the
        // station's player banner config.
        assertEquals(Arrays.asList("view-news", "station-bottom", null, "station-player"), configIds);
    }

    @Test
    public void theAdvertisingTagIsCalledOnlyWithPixalate() {
        startApp();
        // Pixalate is off in the settings from @Before, so this call must send nothing; only the
        // second call, with adId 8, may reach the server.
        ads.getAdvertisingTag("station-1", "view-news", false, 7);
        setApplication("pixalateEnabled: true");
        ads.getAdvertisingTag("station-1", "view-news", true, 8);
        // The tag request is sent asynchronously, so the test waits for it before comparing the
        // exact path and query.
        waitFor(() -> server.getRequests().stream().anyMatch(request -> request.contains("/ads/tag")));
        assertEquals(Collections.singletonList("/stations/station-1/ads/tag?configId=view-news&click=true&adId=8"),
                server.getRequests().stream().filter(request -> request.contains("/ads/tag")).collect(Collectors.toList()));
    }

    @Test
    public void moPubConsentIsShownOnceAndAerServConsentIsAskedOnceInAGdprCountryAndStored() {
        // Resetting MoPub's static fields makes the SDK behave as on a fresh app start, so the
        // consent dialog can load again.
        ReflectionHelpers.setStaticField(MoPub.class, "initialized", false); // a fresh start of the app
        ReflectionHelpers.setStaticField(MoPub.class, "personalInfoManager", null);
        ShadowLog.clear(); // what the apps of earlier tests logged
        startApp();
        assertEquals(1, logged("mopub content dialog loaded"));
        ReflectionHelpers.setStaticField(MoPub.class, "initialized", false); // the consent is kept
        assertNull(setUpAerServAgain()); // not a GDPR country
        assertEquals(1, logged("mopub content dialog loaded"));
        // With initialized reset but personalInfoManager kept, setup logs that the dialog is not
        // needed instead of loading it again.
        assertEquals(1, logged("mopub dialog not needed"));
        setApplication("gdprCountry: true");
        AerservUserConsentDialogFragment dialog = setUpAerServAgain();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, which stores the consent and dismisses the dialog.
        idle();
        // The default of -1 tells a missing key apart from a stored answer; a positive click
        // stores 1.
        assertEquals(1, activity.getApplication().getSharedPreferences("AdsManager", 0)
                .getInt("player.key.aerserv.user_consent", -1));
        assertNull(consentDialog());
        assertNull(setUpAerServAgain()); // asked already
    }

    @Test
    public void aPlayInterstitialOfTheMostSpecificConfigShowsAfterTheOnPlayDelay() {
        startApp();
        long start = System.currentTimeMillis();
        PlayerManager.getInstance().triggerPlay(stream("stream-1", ", channel: {id: 'channel-1'}"));
        // Four seconds is one second short of the 5 s interstitialOnPlayDelay that setApplication
        // always sets.
        idleFor(Duration.ofSeconds(4));
        assertTrue(shown().isEmpty());
        idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("mopub-stream-play"), shown());
        // The time is stored under last_interstitial_time in the AdsManager preferences and must
        // fall between the test's start and now.
        long shownAt = activity.getSharedPreferences("AdsManager", 0).getLong("last_interstitial_time", 0);
        assertTrue(shownAt >= start && shownAt <= System.currentTimeMillis());
        // The channel's config, and those of Prebid and AerServ streams; their rate is 0.
        for (Stream stream : Arrays.asList(stream("stream-3", ", channel: {id: 'channel-1'}"),
                stream("stream-prebid", ""))) {
            // Each play is given the full 5 s delay before the next trigger.
            PlayerManager.getInstance().triggerPlay(stream);
            idleFor(Duration.ofSeconds(5));
        }
        PlayerManager.getInstance().triggerPlay(stream("stream-aerserv", ""));
        idleFor(Duration.ofSeconds(7)); // shown at 5 s in its activity; the toast 1 s after it loads
        assertEquals(Arrays.asList("mopub-stream-play", "/channel/play", "prebid-stream-play", "aerserv-stream-play"),
                shown());
        // The AerServ interstitial is shown in its own activity, found as the next activity the
        // test activity started.
        assertEquals(ASWebviewInterstitialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One toast by now: the one shown after the AerServ ad loads.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Advertisement", ShadowToast.getTextOfLatestToast());
        idleFor(Duration.ofSeconds(10)); // the user closes the ad 5 s after it shows: no more toasts
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void noPlayInterstitialWithinTheFreeTimeOrTheRateOrWhileTheAppIsHidden() {
        startApp();
        Stream live = stream("stream-1", ", channel: {id: 'channel-1'}");
        for (Stream stream : Arrays.asList(stream("stream-4", ""), live, live)) { // station config: free time 1 h
            PlayerManager.getInstance().triggerPlay(stream);
            idleFor(Duration.ofSeconds(5));
        }
        // Pausing and stopping the activity hides the app before stream-3 is played.
        controller.pause().stop();
        PlayerManager.getInstance().triggerPlay(stream("stream-3", ", channel: {id: 'channel-1'}"));
        idleFor(Duration.ofSeconds(5));
        // Resumed before the assertion, so @After's pause, stop and destroy start from a resumed
        // activity.
        controller.start().resume();
        assertEquals(Collections.singletonList("mopub-stream-play"), shown());
    }

    @Test
    public void aPausedPlayerPlaysThePauseAdUnlessTheEntryIsFromYouTube() {
        startApp();
        playAndPause(stream("stream-2", ", type: 'YOUTUBE'"));
        // The YouTube entry is paused with no pause ad shown.
        assertTrue(shown().isEmpty());
        playAndPause(stream("stream-4", ""));
        assertEquals(Collections.singletonList("ca-app-pub-station-pause"), shown());
    }

    @Test
    public void rewardedAdsUnlockRestrictedStreamsOrGoToThePrompt() {
        startApp();
        List<RewardedAdEvent> prompts = new ArrayList<>();
        RewardedAdBus.getInstance().observe().subscribe(prompts::add);
        Stream rewarded = stream("stream-reward", ""); // its pre-roll is an AerServ rewarded ad
        PlayerManager.getInstance().triggerPlay(rewarded);
        // Playing a stream whose pre-roll is a rewarded ad publishes a prompt event with the
        // stream and a loaded view instead of starting playback.
        assertEquals(rewarded, prompts.get(0).getStream());
        assertTrue(prompts.get(0).getRewardedView().isLoaded());
        assertNull(entry());

        assertTrue(ads.rewardedAdReady());
        // Read as a baseline rather than assumed to be zero, so only the change of 60 is checked.
        int bonusTime = RestrictionsManager.getInstance().getBonusTime();
        Stream restricted = stream("stream-4", "");
        ads.triggerRestrictedAd(restricted, 60);
        assertNull(entry()); // the AdMob rewarded ad shows first
        idle();
        assertEquals(bonusTime + 60, RestrictionsManager.getInstance().getBonusTime());
        // After the rewarded ad, the bonus grows by the 60 passed in and the restricted stream
        // becomes the player's entry.
        assertEquals(restricted, entry());

        // Unlike getStationConfig at the start of the first test, subscribing here downloads
        // station-2's config, and the subscriber makes it the current station.
        ads.getStationConfig("station-2").subscribe(config -> ads.setupStationConfigs(activity, station("station-2")));
        waitFor(() -> logged("loaded station station-2 configs") > 0);
        Stream free = stream("stream-3", "");
        ads.triggerRestrictedAd(free, 60); // station-2 has no rewarded ad
        // With no rewarded ad for the station, the stream is played at once and the bonus time
        // stays the same.
        assertEquals(free, entry());
        assertEquals(bonusTime + 60, RestrictionsManager.getInstance().getBonusTime());

        AdvertisingRewardedView failed = AdvertisingRewardedView.builder(activity, activity)
                .withAdConfig(new Gson().fromJson("{id: 'failed', adUnit: 'aerserv-reward-error'}", AerServRewardedConfig.class))
                .withLoadedMap(ReflectionHelpers.getField(ads, "loadedAdsMap")).build();
        failed.setupLoad();
        idle();
        Object failedAd = failed.getAdView();
        AdsManager.clean(); // its views no longer follow the app's return to the foreground
        controller.stop().start();
        idle();
        // The same object means no reload on return to the foreground replaced the failed ad view.
        assertSame(failedAd, failed.getAdView());
    }

    @Test
    public void aVastPreRollPausesThePlayerShowsTheInlineAdAndResumesAfterItOrAnError() {
        startApp();
        List<AdsEvent.Type> adsEvents = new ArrayList<>();
        ads.subscribeToEntryEvents(event -> adsEvents.add(event.getType()));
        List<String> actions = new ArrayList<>();
        GeneralActionBus.getInstance().observe().subscribe(actions::add);
        PlayerManager player = PlayerManager.getInstance();
        player.play(stream("stream-1", ""));
        // 100 ms covers the preparation delay registered in @Before, so stream-1 is playing before
        // the pre-roll is triggered.
        idleFor(Duration.ofMillis(100));
        player.triggerPlay(stream("stream-vast", ""));
        // The player is paused synchronously by triggerPlay, before any looper work runs.
        assertFalse(player.isPlaying());
        assertEquals(Collections.singletonList("show_player"), actions);
        waitFor(() -> adsEvents.contains(AdsEvent.Type.HIDE_INLINE_VIDEO));
        // Two stream changes, then the inline video shown and hidden, in this order.
        assertEquals(Arrays.asList(AdsEvent.Type.CHANGE_STREAM, AdsEvent.Type.CHANGE_STREAM,
                AdsEvent.Type.SHOW_INLINE_VIDEO, AdsEvent.Type.HIDE_INLINE_VIDEO), adsEvents);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_container).getVisibility());
        idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());
        // After the ad, the player resumes with the pre-roll's own stream as its entry.
        assertEquals("stream-vast", entry().getId());

        player.triggerPlay(stream("stream-vast-error", ""));
        // An ad that fails still pauses first, and playback resumes 100 ms later.
        assertFalse(player.isPlaying());
        idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());
    }

    @Test
    public void loadsAndFailedLoadsAreTrackedOnlyFromLogLevelThree() {
        setApplication("logLevel: 3");
        startApp();
        // At log level 3, both a load and a failed load are tracked.
        assertTrue(tracked().containsAll(Arrays.asList("ad_load config=station-pause", "ad_failed config=station-error")));
        setApplication("logLevel: 2");
        ShadowLog.clear();
        // A minute of looper time lets the failed interstitial be retried, so the empty tracked
        // list shows that level 2 tracks nothing, not merely that nothing happened.
        idleFor(Duration.ofMinutes(1)); // the failed load is retried
        assertTrue(ShadowLog.getLogsForTag("AdsManager").stream()
                .anyMatch(log -> log.msg.equals("refresh interstitial -> start")));
        assertEquals(Collections.emptyList(), tracked());
    }

    private void playAndPause(Stream stream) {
        PlayerManager.getInstance().triggerPlay(stream);
        // Covers the 100 ms preparation delay, so the pause hits a playing player.
        idleFor(Duration.ofMillis(100));
        PlayerManager.getInstance().pause();
        idle();
    }

    /**
     * Starts the activity; it sets up the station's ads once their config is downloaded. The player
     * and AdsManager are new: the AdsManagers of earlier tests would hear a shared player too.
     */
    private void startApp() {
        // Cleared by reflection, so the next getInstance builds a new player.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", null);
        AdsManager.initialize(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(SingleScreenActivity.class).setup();
        activity = controller.get();
        ads = AdsManager.getInstance();
        // The station config download is asynchronous; a banner config appears only once it has
        // been set up.
        waitFor(() -> ads.getBannerAdConfig() != null);
        idle();
    }

    /** A container in the activity, so its banners stay reachable. */
    private ViewGroup container() {
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(R.id.content_frame)).addView(container);
        return container;
    }

    /** The banners paused and resumed, from AdsManager's log. */
    private Set<String> pausedAndResumed(boolean isMainTab) {
        // Cleared first, so only the lines logged by this call are collected.
        ShadowLog.clear();
        ads.resumeBanners(isMainTab, 2);
        // A minute of looper time runs work that resumeBanners posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // A Set, so order and repeated lines don't matter.
        return ShadowLog.getLogsForTag("AdsManager").stream().map(log -> log.msg)
                .filter(message -> message.startsWith("pause ") || message.startsWith("resume "))
                .collect(Collectors.toSet());
    }

    private static long logged(String message) {
        // Counts exact matches of the whole message only.
        return ShadowLog.getLogsForTag("AdsManager").stream().filter(log -> log.msg.equals(message)).count();
    }

    private long downloads() {
        // Counts only this exact path, so a request for the same path with a query string is not
        // counted.
        return Collections.frequency(server.getRequests(), "/stations/station-1/ads");
    }

    /** Sets up the station's ads with the AerServ SDK not initialized; returns the consent dialog shown. */
    private AerservUserConsentDialogFragment setUpAerServAgain() {
        AerServSdk.init(null, null);
        ads.setupStationConfigs(activity, station("station-1"));
        idle();
        return consentDialog();
    }

    private AerservUserConsentDialogFragment consentDialog() {
        // Null when no fragment has the tag "dialog", for example after the consent dialog is
        // dismissed.
        return (AerservUserConsentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static Set<String> set(String... values) {
        // Order is dropped, matching the Set returned by pausedAndResumed.
        return new HashSet<>(Arrays.asList(values));
    }

    private static Station station(String id) {
        // Gson's default lenient parsing accepts the unquoted key and single quotes. The id is
        // pasted in without escaping, so it must not contain a quote.
        return new Gson().fromJson("{id: '" + id + "'}", Station.class);
    }

    private static void setApplication(String settings) {
        // Each call replaces the whole application: setApplication("gdprCountry: true") gives
        // {station: {id: 'station-1'}, interstitialOnPlayDelay: 5, gdprCountry: true}, which drops
        // the logLevel: 0 set in @Before.
        ApplicationManager.getInstance().setApplication(new Gson().fromJson(
                "{station: {id: 'station-1'}, interstitialOnPlayDelay: 5, " + settings + "}", Application.class));
    }

    private static Stream stream(String id, String settings) {
        // settings is appended after the url, so it must begin with a comma or be empty. For
        // example, stream("stream-2", ", type: 'YOUTUBE'") parses {id: 'stream-2', url: LIVE,
        // type: 'YOUTUBE'}.
        return new Gson().fromJson("{id: '" + id + "', url: '" + LIVE + "'" + settings + "}", Stream.class);
    }

    private static Stream entry() {
        // The entry of the player's last event; tests expect null while nothing has started
        // playing.
        return PlayerManager.getInstance().getLastEvent().getEntry();
    }

    /** The ad units of the interstitials and rewarded ads shown, from AnalyticsManager's log. */
    private static List<String> shown() {
        // The greedy ".* adUnit=" removes everything up to the last " adUnit=". For example, "...
        // adUnit=mopub-stream-play" leaves "mopub-stream-play", and any text after the unit stays.
        return ShadowLog.getLogsForTag("AnalyticsManager").stream().map(log -> log.msg)
                .filter(message -> message.contains(" adUnit=")).map(message -> message.replaceAll(".* adUnit=", ""))
                .collect(Collectors.toList());
    }

    /** The events tracked, without station, instance and reason. */
    private static List<String> tracked() {
        // For example, "ad_load config=station-pause station=station-1" becomes "ad_load
        // config=station-pause"; each removed value runs up to the next space.
        return ShadowLog.getLogsForTag("AnalyticsManager").stream()
                .map(log -> log.msg.replaceAll(" (station|instance|reason)=\\S*", "")).collect(Collectors.toList());
    }

    private static void idleFor(Duration duration) {
        // Advances the looper's clock by the duration and runs every task that falls due on the
        // way, which is how seconds of ad delays pass instantly.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls in real time for up to 5 s, idling every 50 ms, so results posted from other
        // threads such as HTTP responses get run. An interrupt becomes an AssertionError because
        // the method declares no checked exceptions.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition still false at the deadline fails the test instead of
        // passing silently.
        assertTrue(condition.getAsBoolean());
    }
}
