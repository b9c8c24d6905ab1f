// Stand-in for the MoPub SDK (not served by any registry):
// the error codes reported to ad listeners.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
