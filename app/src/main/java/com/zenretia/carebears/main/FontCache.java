/*
 * Caches one Typeface per FontFace in an EnumMap, loading every face from assets through the
 * application instance on the first getInstance call, so CareBearApplication.onCreate must already
 * have run.
 */
package com.zenretia.carebears.main;

import android.graphics.Typeface;

import java.util.EnumMap;

public class FontCache extends EnumMap<FontFace, Typeface> {

    private static FontCache instance;

    public static FontCache getInstance() {

        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    private FontCache() {
        super(FontFace.class);
        loadFonts();
    }

    private void loadFonts() {
        for (FontFace font : FontFace.values()) {
            Typeface typeface = Typeface.createFromAsset(CareBearApplication.getInstance().getAssets(), font.getAssetPath());
            put(font, typeface);
        }
    }

    public Typeface getFont(int i) {
        // The index is the FontFace ordinal: getFont(1) gives MenuFont, and a value outside 0..3
        // throws ArrayIndexOutOfBoundsException.
        return get(FontFace.values()[i]);
    }
}
