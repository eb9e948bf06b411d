// Stand-in for the ExoPlayer r1 API (not served): bandwidth estimate (nothing is measured).
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {
}
