// Stand-in for the ExoPlayer r1 API (not served): fetches the manifest URL on a background thread
// and calls back onSingleManifest, or onSingleManifestError when the link does not answer or its
// content does not parse, on the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;

public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final DataSource dataSource;
    private final UriLoadable.Parser<T> parser;

    public ManifestFetcher(String manifestUri, DataSource dataSource, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(() -> {
            try (InputStream in = dataSource.openStream(manifestUri)) {
                final T manifest = parser.parse(manifestUri, in);
                handler.post(() -> callback.onSingleManifest(manifest));
            } catch (IOException | RuntimeException e) {
                final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                handler.post(() -> callback.onSingleManifestError(error));
            }
        }).start();
    }
}
