// Stand-in for Google Analytics' Tracker, which cannot be had here: it keeps each hit it is sent,
// with the tracking id and screen name set at that time, instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /**
     * The real Tracker has no such list.
     */
    public final List<Map<String, String>> hits = new ArrayList<>();
    String trackingId;
    String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("&tid", trackingId);
        kept.put("&cd", screenName);
        hits.add(kept);
    }
}
