// Stand-in for the ExoPlayer r1 API (com.google.android.exoplayer), which no registry serves
// (only 2.x is): a player that renders nothing. prepare() has the sample source fetch the stream
// on a background thread, then reports STATE_READY, or onPlayerError and STATE_IDLE when the link
// does not answer, to the listeners on the looper of the thread that made the player.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void prepare(TrackRenderer... renderers);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            // rendererCount is ignored; the real factory builds a player for that many renderers.
            return new ExoPlayerImpl();
        }
    }

    final class ExoPlayerImpl implements ExoPlayer {
        private final Handler eventHandler =
                new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
        private boolean playWhenReady;
        private int state = STATE_IDLE;
        private long positionMs;
        private int generation;

        @Override
        public void prepare(TrackRenderer... renderers) {
            final int gen = ++generation;
            setState(STATE_PREPARING);
            // Only the first renderer's source is fetched and nothing is decoded; the real player
            // prepares every renderer.
            final SampleSource source = renderers.length > 0 ? renderers[0].source : null;
            new Thread(() -> {
                IOException error = null;
                try {
                    if (source != null) source.load();
                } catch (IOException e) {
                    error = e;
                }
                final IOException failure = error;
                eventHandler.post(() -> {
                    if (gen != generation) return;
                    if (failure == null) {
                        setState(STATE_READY);
                    } else {
                        for (Listener l : listeners) l.onPlayerError(new ExoPlaybackException(failure));
                        setState(STATE_IDLE);
                    }
                });
            }).start();
        }

        private void setState(int newState) {
            state = newState;
            for (Listener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (this.playWhenReady != playWhenReady) {
                this.playWhenReady = playWhenReady;
                for (Listener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
                eventHandler.post(() -> {
                    for (Listener l : listeners) l.onPlayWhenReadyCommitted();
                });
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void seekTo(long positionMs) {
            // Only stored; the real player moves playback there, and its position then advances.
            this.positionMs = positionMs;
        }

        @Override
        public void stop() {
            generation++;
            state = STATE_IDLE;
        }

        @Override
        public void release() {
            stop();
            listeners.clear();
        }

        /**
         * Drops every message, so a surface sent with MSG_SET_SURFACE reaches no renderer, unlike
         * the real player.
         */
        @Override
        public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        }

        @Override
        public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        }

        /**
         * Always UNKNOWN_TIME; the real player reports the media's duration once known.
         */
        @Override
        public long getDuration() {
            return UNKNOWN_TIME;
        }

        @Override
        public long getCurrentPosition() {
            return positionMs;
        }
    }
}
