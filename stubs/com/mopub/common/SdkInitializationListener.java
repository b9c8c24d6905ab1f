// Stand-in for the MoPub SDK (not served by any registry):
// the callback of MoPub.initializeSdk.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
