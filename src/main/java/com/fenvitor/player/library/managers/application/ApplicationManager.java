/*
 * Keeps the latest application config in a BehaviorSubject. setApplication replaces it, and
 * subscribers get the current config at once and then each later one. The getters read it directly
 * and return null, 0 or false until a config is set; a null config counts as none.
 */
package com.fenvitor.player.library.managers.application;

import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Station;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Holds the application config that the Initializer loaded.
 */
public class ApplicationManager {

    private static final ApplicationManager instance = new ApplicationManager();

    private final BehaviorSubject<Application> application = BehaviorSubject.create();

    public static ApplicationManager getInstance() {
        return instance;
    }

    public void setApplication(Application config) {
        application.onNext(config);
    }

    /**
     * A subscriber added before the first config hears nothing until setApplication runs.
     */
    public Subscription subscribeToApplication(Action1<Application> onNext, Action1<Throwable> onError) {
        return application.subscribe(onNext, onError);
    }

    public Station getLastStation() {
        Application config = application.getValue();
        return config == null ? null : config.getStation();
    }

    /**
     * A static shortcut through the shared instance; it is null when no config or no station is
     * loaded.
     */
    public static String getLastStationId() {
        Station station = instance.getLastStation();
        return station == null ? null : station.getId();
    }

    public int getAppLogLevel() {
        Application config = application.getValue();
        // 0 is the log level before any config arrives.
        return config == null ? 0 : config.getLogLevel();
    }

    public boolean isPixalateEnabled() {
        Application config = application.getValue();
        return config != null && config.isPixalateEnabled();
    }

    public String getAerServAppId() {
        Application config = application.getValue();
        return config == null ? null : config.getAerServAppId();
    }

    public boolean isGdprCountry() {
        Application config = application.getValue();
        return config != null && config.isGdprCountry();
    }

    public String getAdmobAppId() {
        Application config = application.getValue();
        return config == null ? null : config.getAdmobAppId();
    }
}
