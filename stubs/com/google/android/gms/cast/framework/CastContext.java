// Stand-in for the Google Cast framework (needs the Play services app, absent here): there is no
// Cast device, so the session manager never has a session.
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    /**
     * This stub ignores the context, which the Cast library uses to read the app's Cast options
     * provider.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
