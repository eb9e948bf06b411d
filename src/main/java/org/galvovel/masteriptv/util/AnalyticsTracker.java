/*
 * Sends Google Analytics screen-view hits, one method for app screens and one for titles being
 * watched. Each call fetches the GoogleAnalytics singleton, builds a fresh tracker, turns on
 * exception, advertising-ID and auto-activity reporting, sends one hit under a prefixed screen
 * name and reports the activity start. The static fields only ever hold the objects from the
 * latest call.
 */
package org.galvovel.masteriptv.util;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    public static void trackScreen(Activity activity, String screenName) {
        analytics = GoogleAnalytics.getInstance(activity);
        // Hits are queued on the device and dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.setScreenName("Tela " + screenName);
        tracker.send((new HitBuilders.ScreenViewBuilder()).build());
        analytics.reportActivityStart(activity);
    }

    public static void trackWatching(Activity activity, String title) {
        analytics = GoogleAnalytics.getInstance(activity);
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.setScreenName("Assistindo " + title);
        tracker.send((new HitBuilders.ScreenViewBuilder()).build());
        analytics.reportActivityStart(activity);
    }
}
