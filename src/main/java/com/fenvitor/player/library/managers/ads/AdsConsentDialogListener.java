/*
 * Handles MoPub consent dialog callbacks. The dialog is shown as soon as it has loaded, and a load
 * failure is only logged.
 */
package com.fenvitor.player.library.managers.ads;

import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.mobileads.MoPubErrorCode;

class AdsConsentDialogListener implements ConsentDialogListener {
    final AdsManager adsManager;

    AdsConsentDialogListener(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    @Override
    public void onConsentDialogLoaded() {
        Log.d(AdsManager.TAG, "mopub content dialog loaded");
        // Showing is safe only after this loaded callback; that is why the call is made here.
        MoPub.getPersonalInformationManager().showConsentDialog();
    }

    @Override
    public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
        Log.d(AdsManager.TAG, "mopub dialog failed to load");
    }
}
