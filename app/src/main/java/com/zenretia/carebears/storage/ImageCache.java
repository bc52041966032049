/*
 * Caches ImageFile records as Gson JSON in a private preferences file keyed by file name, so
 * saving the same name replaces the earlier record. Parse objects are first converted through
 * their fileName, packName and lastUpdateDate fields; loadFromParse then returns the record stored
 * under that file name rather than the converted object.
 */
package com.zenretia.carebears.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.parse.ParseObject;

import com.zenretia.carebears.model.ImageFile;

import java.util.Date;

public class ImageCache
{
    public static void saveFromParse(Context context, ParseObject object)
    {
        ImageFile imageFile = parseImage(object);
        saveImage(context, imageFile);
    }

    public static void saveImage(Context context, ImageFile imageFile)
    {
        getPrefs(context).edit().putString(imageFile.getFileName(), new Gson().toJson(imageFile)).apply();
    }

    public static ImageFile loadFromParse(Context context, ParseObject object)
    {
        ImageFile imageFile = parseImage(object);
        return loadImage(context, imageFile == null ? null : imageFile.getFileName());
    }

    public static ImageFile loadImage(Context context, String fileName)
    {
        String imageFileJson = getPrefs(context).getString(fileName, null);
        // Returns null when nothing was stored under this name.
        return imageFileJson != null ? new Gson().fromJson(imageFileJson, ImageFile.class) : null;
    }

    private static SharedPreferences getPrefs(Context context)
    {
        // The file name is the package name with the cache name appended directly, with no
        // separator between them.
        return context.getSharedPreferences(
                context.getPackageName() + "com.zenretia.carebear.FREE_IMAGES_CACHE",
                Context.MODE_PRIVATE);
    }

    private static ImageFile parseImage(ParseObject object)
    {
        String fileName = object.getString("fileName");
        String packName = object.getString("packName");
        Date lastUpdateDate = object.getDate("lastUpdateDate");
        return new ImageFile(fileName, packName, lastUpdateDate);
    }
}
