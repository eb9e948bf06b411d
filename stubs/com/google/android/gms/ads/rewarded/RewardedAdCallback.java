// Stand-in for Google Mobile Ads' RewardedAdCallback (Play services, which these machines lack).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);
}
