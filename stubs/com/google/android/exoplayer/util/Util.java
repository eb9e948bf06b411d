// Stand-in for the ExoPlayer r1 API (not served): the user-agent helper.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // The real helper adds the app's versionName after applicationName.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.16";
    }
}
