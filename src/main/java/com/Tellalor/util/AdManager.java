package com.Tellalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

/**
 * Keeps the day of the month on which the last interstitial ad was offered, so it is offered at
 * most once a day.
 */
public class AdManager {
    private static final Random random = new Random();
    private final SharedPreferences prefs;

    public AdManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int rand(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public int getDay() {
        return prefs.getInt("AD_DAY", 0);
    }

    public void setDay(int day) {
        prefs.edit().putInt("AD_DAY", day).apply();
    }
}
