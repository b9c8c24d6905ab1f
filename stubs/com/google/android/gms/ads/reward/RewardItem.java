// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// the reward passed to onRewarded. The project reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
