// Stand-in for the ExoPlayer r1 API (not served): the video renderer (renders nothing).
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    /**
     * Ignores all but source; the real renderer decodes and scales with these.
     */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
                                        MediaCodecSelector mediaCodecSelector, int videoScalingMode) {
        super(source);
    }
}
