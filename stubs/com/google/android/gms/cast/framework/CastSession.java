// Stand-in for the Google Cast framework (Play services absent): a Cast session (none is ever made
// here, as there is no Cast device).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
