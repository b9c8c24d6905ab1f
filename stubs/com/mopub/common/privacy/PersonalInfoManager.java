// Stand-in for the MoPub SDK (not served by any registry):
// the consent manager. The stand-in knows of no consent that is needed, so
// shouldShowConsentDialog() is false; loadConsentDialog still reports onConsentDialogLoaded on the
// main looper, and showConsentDialog() then answers true once (there is no dialog to display).
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

public final class PersonalInfoManager {
    private boolean dialogLoaded;

    public PersonalInfoManager() {
    }

    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            dialogLoaded = true;
            if (listener != null) {
                listener.onConsentDialogLoaded();
            }
        });
    }

    public boolean showConsentDialog() {
        boolean shown = dialogLoaded;
        dialogLoaded = false;
        return shown;
    }
}
