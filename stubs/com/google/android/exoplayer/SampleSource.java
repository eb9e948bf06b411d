// Stand-in for the ExoPlayer r1 API (not served): a source of media for the renderers. load() is
// the stand-in's own: it fetches the stream and throws when the link does not answer.
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {
    void load() throws IOException;
}
