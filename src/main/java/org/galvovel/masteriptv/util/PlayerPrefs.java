/*
 * Stores and reads the chosen default player as an int under key "player" in the "playerpadrao"
 * preferences file, next to a fixed array of nine player package identifiers.
 */
package org.galvovel.masteriptv.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPrefs {
    public static String[] playerPackages = new String[]{"appplayer", "appplayer2", "com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro", "de.stefanpledl.localcast", "org.videolan.vlc", "video.player.videoplayer", "com.bsplayer.bspandroid.free", "escolher"};

    public PlayerPrefs() {
    }

    public static void savePlayer(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("playerpadrao", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("player", value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        prefsEditor.apply();
    }

    public static int loadPlayer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("playerpadrao", Context.MODE_PRIVATE);
        // With nothing saved it returns 8, the last index of playerPackages, whose entry is
        // "escolher".
        return prefs.getInt("player", 8);
    }
}
