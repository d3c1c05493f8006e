package com.Tellalor;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each made once and kept for the life of the process.
 */
public class Typefaces {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * Returns the typeface of the asset at path, or null when it can't be made.
     */
    public static Typeface get(Context context, String path) {
        synchronized (cache) {
            if (!cache.containsKey(path)) {
                try {
                    cache.put(path, Typeface.createFromAsset(context.getAssets(), path));
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return cache.get(path);
        }
    }
}
