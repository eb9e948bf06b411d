// Stand-in for the ExoPlayer r1 API (not served): timestamp adjusters (no media is decoded).
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
