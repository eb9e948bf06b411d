// Stand-in for the ExoPlayer r1 API (not served): reads http(s) URIs with HttpURLConnection and
// the given user agent; a link that does not answer (or answers with an HTTP error) throws.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements DataSource {
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public InputStream openStream(String uri) throws IOException {
        // The real source also reads asset and content URIs and reports transfers to
        // bandwidthMeter, which is ignored here.
        HttpURLConnection con = (HttpURLConnection) new URL(uri).openConnection();
        con.setConnectTimeout(8000);
        con.setReadTimeout(8000);
        con.setRequestProperty("User-Agent", userAgent);
        int code = con.getResponseCode();
        if (code >= 400) {
            con.disconnect();
            throw new IOException("Response code: " + code);
        }
        return con.getInputStream();
    }
}
