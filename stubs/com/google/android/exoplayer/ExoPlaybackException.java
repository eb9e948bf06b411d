// Stand-in for the ExoPlayer r1 API (not served): the error reported to ExoPlayer.Listener.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
