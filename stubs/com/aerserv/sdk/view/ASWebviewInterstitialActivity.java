// Stand-in for the AerServ SDK (not served by any registry):
// the activity in which AerServInterstitial.show() shows the ad (known to the app by its name).
package com.aerserv.sdk.view;

import android.app.Activity;

public class ASWebviewInterstitialActivity extends Activity {
}
