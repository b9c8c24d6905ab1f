// Stand-in for the legacy Prebid Mobile SDK (org.prebid.mobile.core; not served by any registry):
// a banner ad unit with the sizes it accepts.
package org.prebid.mobile.core;

import java.util.ArrayList;
import java.util.List;

public class BannerAdUnit extends AdUnit {
    private final List<int[]> sizes = new ArrayList<>();

    public BannerAdUnit(String code, String configId) {
        super(code, configId);
    }

    public void addSize(int width, int height) {
        sizes.add(new int[]{width, height});
    }
}
