// Stand-in for the MoPub SDK (not served by any registry):
// the consent manager, for a user whose consent is not known yet: shouldShowConsentDialog() is
// true until a loaded consent dialog has been shown once, then false. loadConsentDialog reports
// onConsentDialogLoaded on the main looper, and showConsentDialog() then answers true once (there
// is no dialog to display).
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

public final class PersonalInfoManager {
    private boolean dialogLoaded;
    private boolean dialogShown;

    public PersonalInfoManager() {
    }

    public boolean shouldShowConsentDialog() {
        return !dialogShown;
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
        dialogShown |= shown;
        return shown;
    }
}
