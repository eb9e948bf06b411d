// Stand-in for the ExoPlayer r1 API (not served): a renderer that renders nothing; it only keeps
// its sample source for the player.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
