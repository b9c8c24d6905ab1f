// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// the rewarded video ad that MobileAds.getRewardedVideoAdInstance returns (behaviour described there).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();
}
