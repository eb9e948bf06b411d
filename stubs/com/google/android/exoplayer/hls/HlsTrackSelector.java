// Stand-in for the ExoPlayer r1 API (not served): picks HLS variants (the first one here).
package com.google.android.exoplayer.hls;

public interface HlsTrackSelector {
}
