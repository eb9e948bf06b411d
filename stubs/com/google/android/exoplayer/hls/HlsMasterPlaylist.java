// Stand-in for the ExoPlayer r1 API (not served): a master playlist (variants, no subtitles read).
package com.google.android.exoplayer.hls;

import java.util.ArrayList;
import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<String> subtitles = new ArrayList<>();

    HlsMasterPlaylist(String baseUri, String firstUri) {
        super(baseUri, TYPE_MASTER, firstUri);
    }
}
