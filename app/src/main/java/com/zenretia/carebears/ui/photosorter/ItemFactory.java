/*
 * Turns an image file path into a SelectableItem: the file is decoded into a Drawable, wrapped in
 * a DrawableHolder and returned as an ImageItem.
 */
package com.zenretia.carebears.ui.photosorter;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zenretia.carebears.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ItemFactory {

    /**
     * Returns null when the file gives no drawable.
     */
    public static SelectableItem create(String path) {
        Drawable drawable = null;

        // An IOException while loading is handled like an undecodable file, so the result is null.
        try{
            drawable = loadDrawable(path);
        } catch (IOException e) {

        }
        if (drawable == null) {
            return null;
        }
        DrawableHolder holder = new DrawableHolder(drawable);
        return new ImageItem(holder);
    }

    public static Drawable loadDrawable(String path) throws IOException {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            LogUtils.logError(ItemFactory.class, "createDrawable", e);
        }

        // The source is marked as default density (160 dpi) and the target as extra-high density
        // (320 dpi) with inScaled on, so decoding doubles the size: a 100-pixel-wide file comes
        // out 200 pixels wide.
        TypedValue tv = new TypedValue();
        tv.density = TypedValue.DENSITY_DEFAULT;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inTargetDensity = DisplayMetrics.DENSITY_XHIGH;
        options.inScreenDensity = DisplayMetrics.DENSITY_XHIGH;

        Drawable drawable = Drawable.createFromResourceStream(null, tv, fis, null, options);
        if (fis != null) {
            fis.close();
        }

        return drawable;
    }
}
