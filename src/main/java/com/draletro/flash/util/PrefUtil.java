/*
 * Wraps one private SharedPreferences file, "flash_light_prefs", with typed getters and setters.
 * It also provides two small helpers: today's date as a yyyy-MM-dd string, and a conversion from
 * dp to pixels. Every write uses apply(), so later reads see the new value at once while the disk
 * write happens in the background.
 */
package com.draletro.flash.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrefUtil
{
    private static final String PREF_NAME = "flash_light_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so callers cannot tell an unset value from a stored 0.
        // SkinManager relies on this to fall back to the first skin.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean getFlag(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static String getToday() {
        // Locale.US keeps the date in ASCII digits whatever the device locale, so stored dates can
        // be compared as plain strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static int dpToPx(Context context, float dp) {
        // For example, at density 1.5, 18 dp gives 27 px. Math.round rounds halves up, so at
        // density 1.25 the 22.5 px result becomes 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Request code 0 is the store page that RatingDialog's rate button opens. */
    public static void handleActivityResult(Activity activity) {
        putBoolean(activity, "click_rate_us", true);
    }
}
