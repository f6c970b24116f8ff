/*
 * Caches Typefaces loaded from the application's assets, keyed by asset path, behind a lazily
 * created singleton. The first request for a path creates the Typeface, and each later request for
 * that path returns the same object.
 */
package org.gardavan.text;

import android.graphics.Typeface;

import org.gardavan.app.GardaVanApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font of the assets once and hands out the same Typeface afterwards.
 */
public class FontManager {

    private static FontManager sInstance;

    private final Map<String, Typeface> mFonts = new HashMap<String, Typeface>();

    public static synchronized FontManager getInstance() {
        if (sInstance == null)
            sInstance = new FontManager();
        return sInstance;
    }

    /**
     * Synchronized so that two threads asking for an uncached path do not both create it or write
     * to the HashMap at once. The lock is the instance, not the class lock that getInstance takes.
     */
    public synchronized Typeface getFontFromAsset(String path) {
        Typeface typeface = mFonts.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(GardaVanApplication.getContext().getAssets(), path);
            mFonts.put(path, typeface);
        }
        return typeface;
    }
}
