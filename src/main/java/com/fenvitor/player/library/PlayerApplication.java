/*
 * Wires up app-wide services at process start. attachBaseContext installs multidex before onCreate
 * runs. onCreate stores the static instance returned by getInstance, registers the lifecycle
 * tracker and then runs initialize. initialize starts AppStateManager, Joda-Time, Realm's context,
 * the networking and Util layers and ads, and on Android O and later creates two notification
 * channels, timing the whole sequence with Profiler.
 */
package com.fenvitor.player.library;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.Profiler;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * The Application that holds all initializing logic for this app.
 *
 */
public class PlayerApplication extends Application {

    private static final String TAG = "PlayerApplication";

    private static PlayerApplication instance;

    @Override
	public void onCreate() {
		super.onCreate();

        // This is set before initialize runs, so code reached from it can already call
        // getInstance.
        instance = this;

        // Register our activity lifecycle callbacks
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        initialize();
	}

    /**
     * Installs multidex support
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // It is installed here because attachBaseContext runs before onCreate, so classes from
        // secondary dex files are available to everything onCreate loads.
        MultiDex.install(this);
    }

    protected void initialize() {
        Profiler.getInstance().start("application:initialize");

        AppStateManager.init(this);

        // initialize joda
        JodaTimeAndroid.init(this);

        // allow realm to use application context
        RealmManager.getInstance().setContext(this);

        // initialize library
        init(this);

        AdsManager.initialize(this);

        // push notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationsChannel();
        }
        Profiler.getInstance().end("application:initialize");
    }

    /**
     * Initialized the networking layer & util class
     */
    public static void init(Application app){
        // The method is public and static so callers other than onCreate can use it with any
        // Application. An exception from either step is caught and printed, so a failure in
        // RetrofitUtils skips Util.setContext without aborting startup.
        try {
            RetrofitUtils.initialize(app);

            Util.setContext(app);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the notification channels from our resources
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationsChannel() {
        // Registers two channels: a low-importance media channel without lights, and a
        // default-importance information channel with blue lights and vibration. Both use the app
        // name and the media description string.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);

        // create our notification channels
        String mCfgPushChannelId = getString(R.string.cfg_push_channel_media);
        String mAppName = getString(R.string.app_name);
        String mPushChannelMediaDescription = getString(R.string.an_push_channel_media_description);
        NotificationChannel mChannel = new NotificationChannel(mCfgPushChannelId,
                mAppName, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(mPushChannelMediaDescription);
        mChannel.enableLights(false);
        notificationManager.createNotificationChannel(mChannel);

        // create channel for information
        mCfgPushChannelId = getString(R.string.cfg_push_channel_info);
        mAppName = getString(R.string.app_name);
        mPushChannelMediaDescription = getString(R.string.an_push_channel_media_description);
        mChannel = new NotificationChannel(mCfgPushChannelId,
                mAppName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(mPushChannelMediaDescription);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
        notificationManager.createNotificationChannel(mChannel);

    }

    public static PlayerApplication getInstance() {
        return instance;
    }
}
