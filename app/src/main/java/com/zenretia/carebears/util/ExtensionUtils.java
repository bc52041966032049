/*
 * File helpers: read a path's extension, build a cache file location, and write a bitmap out as a
 * JPEG.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtensionUtils {

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // For example, "a.b.gif" gives "gif". The dot search covers the whole path, so
        // "dir.x/name" gives "x/name".
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    /**
     * A file of that name in the external cache dir, or in the cache dir when there is no external
     * one.
     */
    public static File createTempFile(Context context, String name) {
        File dir = context.getExternalCacheDir();
        // Only the path is built; nothing is created on disk.
        return new File(dir != null ? dir : context.getCacheDir(), name);
    }

    public static File saveBitmap(Context context, Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest level; JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // The file is returned whether or not the write succeeded; an IOException shows up
            // only in the log.
            LogUtils.logError(ExtensionUtils.class, "saveBitmap", e);
        }
        return file;
    }
}
