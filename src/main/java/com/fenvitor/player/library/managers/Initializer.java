package com.fenvitor.player.library.managers;

import android.util.Log;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.api.ApplicationApi;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Loads the application config from the player API into ApplicationManager and reports true or
 * false to its subscribers. The first subscriber starts the load; retryInitialization runs it
 * again. The results outlive clean(), so a subscriber of a dropped instance hears the retry.
 */
public class Initializer {

    private static final String TAG = "Initializer";
    private static final BehaviorSubject<Boolean> results = BehaviorSubject.create();
    private static Initializer instance;

    private final ApplicationApi api;
    private boolean started = false;

    private Initializer() {
        api = new ANRetrofit.Builder<ApplicationApi>()
                .baseUrl(PlayerApplication.getInstance().getString(R.string.an_player_api))
                .setService(ApplicationApi.class).build().getService();
    }

    public static synchronized Initializer getInstance() {
        if (instance == null) {
            instance = new Initializer();
        }
        return instance;
    }

    public static synchronized void clean() {
        instance = null;
    }

    public Subscription subscribe(Action1<Boolean> onResult) {
        Subscription subscription = results.subscribe(onResult);
        if (!started) {
            retryInitialization();
        }
        return subscription;
    }

    public void retryInitialization() {
        started = true;
        api.getApplication()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(application -> {
                    ApplicationManager.getInstance().setApplication(application);
                    results.onNext(true);
                }, error -> {
                    Log.d(TAG, "initialization failed", error);
                    results.onNext(false);
                });
    }
}
