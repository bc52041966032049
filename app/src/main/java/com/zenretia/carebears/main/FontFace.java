/*
 * Names the bundled font files; getAssetPath puts the fonts folder in front, so Insanibu resolves
 * to fonts/Insanibu.ttf with Android's '/' separator.
 */
package com.zenretia.carebears.main;

import java.io.File;

public enum FontFace {
    MemphisBold("helsinki.otf"),

    MenuFont("oblik_bold.otf"),

    Insanibu("Insanibu.ttf"),

    CoolDaddyRegular("cool_daddy_regular.otf");

    private static final String sFontsFolder = "fonts";

    private final String mAssetPath;

    FontFace(String assetPath) {
        mAssetPath = assetPath;
    }

    public String getAssetPath() {
        return sFontsFolder + File.separator + mAssetPath;
    }
}
