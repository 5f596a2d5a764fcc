// Stand-in for the ad network, which is not rebuilt here: it loads nothing and is never ready.
package com.draletro.flash.util;

import android.app.Activity;

public class InterstitialAdManager
{
    public static void loadInterstitial(Activity activity, String placementId) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(String placementId) {
    }
}
