// Stand-in for the AerServ SDK (not served by any registry):
// SDK-wide state: the site (app) id given to init, which stays null until then, and the GDPR
// consent flag.
package com.aerserv.sdk;

import android.app.Activity;

public final class AerServSdk {
    private static volatile String siteId;
    private static volatile boolean gdprConsent;

    private AerServSdk() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static String getSiteId() {
        return siteId;
    }

    public static void init(Activity activity, String siteId) {
        AerServSdk.siteId = siteId;
    }

    public static void setGdprConsentFlag(Activity activity, boolean consent) {
        gdprConsent = consent;
    }
}
