// Stand-in for the MoPub SDK (not served by any registry):
// initializeSdk marks the SDK initialized and calls its listener on the main looper; from then on
// getPersonalInformationManager returns the consent manager (null before, as the project checks).
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub {
    private static volatile boolean initialized;
    private static volatile PersonalInfoManager personalInfoManager;

    private MoPub() {
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (personalInfoManager == null) {
                personalInfoManager = new PersonalInfoManager();
            }
            initialized = true;
            if (listener != null) {
                listener.onInitializationFinished();
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
