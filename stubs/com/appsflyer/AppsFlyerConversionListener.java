// Stand-in for the AppsFlyer SDK (not served by any registry): the app's conversion listener,
// told of a deep-link attribution or of its failure.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
