/*
 * Stand-in for Google Analytics' Tracker, not served here: hits are logged and kept, never sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        // Hits are only logged and kept here; the real Tracker dispatches them to Google
        // Analytics.
        Log.i("Analytics", "hit " + hit + (advertisingIdCollection ? " with advertising id" : ""));
        analytics.keep(hit);
    }
}
