// Stand-in for the legacy Prebid Mobile SDK (org.prebid.mobile.core; not served by any registry):
// init registers the ad units (PrebidException for a missing account id, no units, or a unit
// without code or config id). With no network there are no bids, so attachBids adds no targeting
// to the ad request or MoPub ad and detachUsedBid has nothing to release.
package org.prebid.mobile.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Prebid {
    private static final List<AdUnit> AD_UNITS = new ArrayList<>();

    private Prebid() {
    }

    public static synchronized void init(Context context, ArrayList<AdUnit> adUnits, String accountId)
            throws PrebidException {
        if (accountId == null || accountId.isEmpty()) {
            throw new PrebidException("Prebid account id is missing");
        }
        if (adUnits == null || adUnits.isEmpty()) {
            throw new PrebidException("No ad units to register");
        }
        for (AdUnit adUnit : adUnits) {
            if (isEmpty(adUnit.getCode()) || isEmpty(adUnit.getConfigId())) {
                throw new PrebidException("Ad unit without code or config id: " + adUnit.getCode());
            }
        }
        AD_UNITS.clear();
        AD_UNITS.addAll(adUnits);
    }

    public static void attachBids(Object adObject, String adUnitCode, Context context) {
    }

    public static void detachUsedBid(Object adObject) {
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
