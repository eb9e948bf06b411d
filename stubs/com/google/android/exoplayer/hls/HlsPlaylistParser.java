// Stand-in for the ExoPlayer r1 API (not served): reads an M3U8 playlist; input without the
// #EXTM3U header fails as in r1.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header.");
        }
        boolean master = false;
        String firstUri = null;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Keeps only whether a variant tag appears and the first URI; the real parser reads
            // every variant and segment.
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
            } else if (!line.isEmpty() && !line.startsWith("#") && firstUri == null) {
                firstUri = new URL(new URL(connectionUrl), line).toString();
            }
        }
        return master ? new HlsMasterPlaylist(connectionUrl, firstUri)
                : new HlsPlaylist(connectionUrl, HlsPlaylist.TYPE_MEDIA, firstUri);
    }
}
