// Stand-in for the analytics service, which cannot be had here: it only logs each event's name.
package com.draletro.flash.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager
{
    private static AnalyticsManager instance;

    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void trackEvent(String event) {
        Log.i("AnalyticsManager", event);
    }
}
