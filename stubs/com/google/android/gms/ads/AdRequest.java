// Stand-in for Google Mobile Ads' AdRequest (Play services, which these machines lack): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        /**
         * Ignored; the real builder gets test ads on that device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
