// Stand-in for the ExoPlayer r1 API (not served): the MediaController adapter (only built here).
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {
    /**
     * Keeps nothing; the real adapter implements MediaPlayerControl over the player.
     */
    public PlayerControl(ExoPlayer exoPlayer) {
    }
}
