// Stand-in for Google Mobile Ads' AdListener (Play services, which these machines lack): the callbacks the code overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
