// Stand-in for the Google Cast framework (Play services absent): a receiver session.
package com.google.android.gms.cast.framework;

public abstract class Session {
    /**
     * This stub always gives false, even for a live session.
     */
    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }
}
