// Stand-in for the ExoPlayer r1 API (not served): a parsed HLS playlist. firstUri (the stand-in's
// own) is the first media or variant URI listed, which the sample source fetches.
package com.google.android.exoplayer.hls;

public class HlsPlaylist {
    public static final int TYPE_MASTER = 0;
    public static final int TYPE_MEDIA = 1;

    public final String baseUri;
    public final int type;
    final String firstUri;

    HlsPlaylist(String baseUri, int type, String firstUri) {
        this.baseUri = baseUri;
        this.type = type;
        this.firstUri = firstUri;
    }
}
