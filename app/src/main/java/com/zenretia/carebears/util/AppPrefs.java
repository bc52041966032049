/*
 * Stores and reads the app's flags and small settings in one private SharedPreferences file. Each
 * public pair of methods reads a key with a fixed default and writes it back with apply(). Every
 * call goes through getPrefs, so all keys share one file and the class itself holds no state. The
 * defaults decide what a fresh install sees, so changing one changes first-run behaviour.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    public static boolean isEmojiTutorialViewed(Context context) {
        return getPrefs(context).getBoolean("EMOJI_TUTORIAL_VIEWED", false);
    }

    public static void setEmojiTutorialViewed(Context context, boolean viewed) {
        getPrefs(context).edit().putBoolean("EMOJI_TUTORIAL_VIEWED", viewed).apply();
    }

    /**
     * Defaults to true, unlike the viewed flag, so a fresh install reports the tutorial as updated
     * until something writes false.
     */
    public static boolean isEmojiTutorialUpdated(Context context) {
        return getPrefs(context).getBoolean("EMOJI_TUTORIAL_UPDATED", true);
    }

    public static void setEmojiTutorialUpdated(Context context, boolean updated) {
        getPrefs(context).edit().putBoolean("EMOJI_TUTORIAL_UPDATED", updated).apply();
    }

    public static boolean isParseInstallation(Context context) {
        return getPrefs(context).getBoolean("PARSE_INSTALLATION", false);
    }

    public static void setParseInstallation(Context context, boolean installed) {
        getPrefs(context).edit().putBoolean("PARSE_INSTALLATION", installed).apply();
    }


    public static boolean isPushPackEnabled(Context context) {
        return getPrefs(context).getBoolean("prefs_push_pack", true);
    }

    public static void setPushPackEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("prefs_push_pack", enabled).apply();
    }

    public static void setEmojiSavePhoto(Context context, boolean emojiSavePhoto) {
        getPrefs(context).edit().putBoolean("EMOJI_SAVE_PHOTO", emojiSavePhoto).apply();
    }

    public static boolean isEmojiSavePhoto(Context context) {
        return getPrefs(context).getBoolean("EMOJI_SAVE_PHOTO", true);
    }

    /**
     * With no stored value, the default depends on the device: false when DeviceInfo.isLowEnd() is
     * true, true otherwise. A stored value wins in both cases.
     */
    public static boolean isEmojiServiceEnabled(Context context) {
        if (DeviceInfo.isLowEnd()) {
            return getPrefs(context).getBoolean("EMOJI_SERVICE_ENABLED", false);
        } else {
            return getPrefs(context).getBoolean("EMOJI_SERVICE_ENABLED", true);
        }
    }

    public static void setEmojiServiceEnabled(Context context, boolean emojiServiceEnabled) {
        getPrefs(context).edit().putBoolean("EMOJI_SERVICE_ENABLED", emojiServiceEnabled).apply();
    }


    public static void setNeedUpdate(Context context, boolean needUpdate) {
        getPrefs(context).edit().putBoolean("prefs_need_update", needUpdate).apply();
    }

    public static boolean isNeedUpdate(Context context) {
        return getPrefs(context).getBoolean("prefs_need_update", false);
    }

    public static void setAssetsCopied(Context context, boolean isAssetsCopied) {
        getPrefs(context).edit().putBoolean("prefs_assets_copied", isAssetsCopied).apply();
    }

    public static boolean isAssetsCopied(Context context) {
        return getPrefs(context).getBoolean("prefs_assets_copied", false);
    }

    public static String getLatestBoughtGroupId(Context context) {
        // Returns null when nothing is stored. PackListController.bindPacks treats a non-null
        // value as a pending purchase and then writes null, which SharedPreferences treats as
        // removing the key.
        return getPrefs(context).getString("prefs_latest_bought_group_id", null);
    }

    public static void setLatestBoughtGroupId(Context context, String latestBoughtGroupId) {
        getPrefs(context).edit().putString("prefs_latest_bought_group_id", latestBoughtGroupId).apply();
    }

    /**
     * The package name and the fixed suffix are joined with no separator, so a different package
     * name reads a different, empty file.
     */
    private static SharedPreferences getPrefs(Context context) {
        String MAIN_PREFS_NAME = context.getPackageName() + "com.zenretia.lolstickers.MAIN_PREFS";
        return context.getSharedPreferences(MAIN_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getStickerSize(Context context) {
        return getPrefs(context).getInt("STICKER_SIZE", 100);
    }

    public static void setStickerSize(Context context, int stickerSize) {
        getPrefs(context).edit().putInt("STICKER_SIZE", stickerSize).apply();
    }

}
