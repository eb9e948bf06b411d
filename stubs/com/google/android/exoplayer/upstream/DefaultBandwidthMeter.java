// Stand-in for the ExoPlayer r1 API (not served): the default bandwidth meter.
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
