// Stand-in for the ExoPlayer r1 API (not served): the chunk source of an HLS stream; it keeps the
// playlist and the data source the sample source fetches with.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

public class HlsChunkSource {
    public static final int ADAPTIVE_MODE_NONE = 0;
    public static final int ADAPTIVE_MODE_SPLICE = 1;
    public static final int ADAPTIVE_MODE_ABRUPT = 3;

    final DataSource dataSource;
    final HlsPlaylist playlist;

    /**
     * Keeps dataSource and playlist only; the real source switches variants as adaptiveMode
     * allows.
     */
    public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
                          HlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
                          PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        this.dataSource = dataSource;
        this.playlist = playlist;
    }
}
