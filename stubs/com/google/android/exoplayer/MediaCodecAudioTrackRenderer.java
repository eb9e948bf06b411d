// Stand-in for the ExoPlayer r1 API (not served): the audio renderer (renders nothing).
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    /**
     * The selector is unused; the real renderer picks its decoder with it.
     */
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
        super(source);
    }
}
