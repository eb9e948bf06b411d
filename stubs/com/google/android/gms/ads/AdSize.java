// Stand-in for Google Mobile Ads' AdSize (Play services, which these machines lack): the sizes the code names.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * No dimensions here; the real BANNER is 320x50 and MEDIUM_RECTANGLE is 300x250.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
