// Stand-in for the Google Cast framework (Play services absent): controls media on a Cast device
// (there is none here, so no status ever arrives).
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * This does nothing here and no listener is told of it, whereas Cast sends the item to the
     * receiver to play.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
    }

    public void seek(long position) {
    }
}
