// Stand-in for the MoPub SDK (not served by any registry):
// the callbacks of PersonalInfoManager.loadConsentDialog.
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public interface ConsentDialogListener {
    void onConsentDialogLoaded();

    void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode);
}
