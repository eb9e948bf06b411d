// Stand-in for the ExoPlayer r1 API (not served): load() fetches the first media (or variant) URI
// of the playlist, or the playlist itself when it lists none; a link that does not answer is
// reported to EventListener.onLoadError on the event handler and thrown to the player.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;
import java.io.InputStream;

public final class HlsSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                           long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }

    private final HlsChunkSource chunkSource;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
                           Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    @Override
    public void load() throws IOException {
        HlsPlaylist playlist = chunkSource.playlist;
        String uri = playlist.firstUri != null ? playlist.firstUri : playlist.baseUri;
        try (InputStream in = chunkSource.dataSource.openStream(uri)) {
            // Reads at most 1024 bytes once; the real source keeps loading chunks into buffers
            // under loadControl.
            in.read(new byte[1024]);
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                // Only onLoadError is ever called here; the real source also reports load start,
                // completion and format changes.
                eventHandler.post(() -> eventListener.onLoadError(eventSourceId, e));
            }
            throw e;
        }
    }
}
