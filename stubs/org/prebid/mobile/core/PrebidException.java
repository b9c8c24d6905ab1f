// Stand-in for the legacy Prebid Mobile SDK (org.prebid.mobile.core; not served by any registry):
// thrown by Prebid.init for an invalid set-up.
package org.prebid.mobile.core;

public class PrebidException extends Exception {
    private static final long serialVersionUID = 1L;

    public PrebidException(String message) {
        super(message);
    }
}
