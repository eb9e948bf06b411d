// Stand-in for BetterVideoPlayer (com.halilibo.bettervideoplayer, not served): a view that renders
// nothing. setSource() fetches the link on a background thread, then calls back onPrepared (and
// onStarted with auto-play), or onError when the link does not answer, on the main thread.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BetterVideoPlayer extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BetterVideoCallback callback;
    private boolean autoPlay;
    private boolean playing;

    public BetterVideoPlayer(Context context) {
        super(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * This is ignored because the stub draws no controls, whereas the library hides its controls
     * once playback starts.
     */
    public void setHideControlsOnPlay(boolean hide) {
    }

    /**
     * This is ignored here, whereas the library uses the window for swipe gestures over the video.
     */
    public void enableSwipeGestures(Window window) {
    }

    public void pause() {
        if (playing) {
            playing = false;
            if (callback != null) callback.onPaused(this);
        }
    }

    public void setSource(final Uri source) {
        new Thread(() -> {
            Exception error = null;
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(source.toString()).openConnection();
                con.setConnectTimeout(8000);
                con.setReadTimeout(8000);
                if (con.getResponseCode() >= 400) throw new IOException("Response code: " + con.getResponseCode());
                try (InputStream in = con.getInputStream()) {
                    // Only the first bytes are read, to see that the link answers, and nothing is
                    // decoded or shown, whereas the library plays the video.
                    in.read(new byte[1024]);
                }
            } catch (Exception e) {
                error = e;
            }
            final Exception failure = error;
            handler.post(() -> {
                if (callback == null) return;
                if (failure != null) {
                    callback.onError(this, failure);
                    return;
                }
                callback.onPrepared(this);
                if (autoPlay) {
                    playing = true;
                    callback.onStarted(this);
                }
            });
        }).start();
    }
}
