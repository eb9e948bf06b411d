// Stand-in for Google Mobile Ads' RewardItem (Play services, which these machines lack).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
