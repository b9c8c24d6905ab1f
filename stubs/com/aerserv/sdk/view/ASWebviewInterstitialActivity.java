package com.aerserv.sdk.view;

import android.app.Activity;

/** Test double of the AerServ interstitial activity, known to AppLifecycleTracker by its name. */
public class ASWebviewInterstitialActivity extends Activity {
}
