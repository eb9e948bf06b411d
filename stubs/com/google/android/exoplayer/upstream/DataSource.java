// Stand-in for the ExoPlayer r1 API (not served): reads data from a URI. openStream() is the
// stand-in's own way to read (the r1 open/read/close are not called by the app).
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    InputStream openStream(String uri) throws IOException;
}
