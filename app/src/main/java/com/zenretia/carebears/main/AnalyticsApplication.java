/*
 * Base Application that hands out Google Analytics trackers: each synchronized getTracker call
 * asks the shared GoogleAnalytics instance for a new Tracker built from the configured id.
 */
package com.zenretia.carebears.main;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application that creates the Google Analytics Tracker.
 */

public class AnalyticsApplication extends Application {

    public synchronized Tracker getTracker() {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        return googleAnalytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
    }
}
