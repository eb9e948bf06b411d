// Stand-in for the ExoPlayer r1 API (not served): the codec selector (no codecs are used).
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
