/*
 * Helpers that read pack fields from Parse objects: a comparator on packName, readers for boolean
 * flags, and a check on pack ids.
 */
package com.zenretia.carebears.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.parse.ParseObject;

import java.util.Comparator;

public class ParsePackUtils {

    public static Comparator<ParseObject> byPackName() {
        return new Comparator<ParseObject>() {
            public int compare(@NonNull ParseObject lhs, @NonNull ParseObject rhs) {
                return comparePackNames(lhs, rhs);
            }

            public int comparePackNames(@NonNull ParseObject lhs, @NonNull ParseObject rhs) {
                // Compares ignoring case, so "Bears" and "bears" sort as equal.
                return getPackName(lhs).compareToIgnoreCase(getPackName(rhs));
            }

        };
    }

    public static boolean isFeatured(ParseObject parseObject) {
        return parseObject.getBoolean("featured");
    }

    public static boolean isLimitedTime(ParseObject parseObject) {
        return parseObject.getBoolean("limitedTime");
    }

    public static boolean isNew(ParseObject parseObject) {
        return parseObject.getBoolean("new");
    }

    private static String getPackName(ParseObject parseObject) {
        return parseObject.getString("packName");
    }

    /**
     * Looks for "free." anywhere in the id, so "packs.free.one" counts as free. Null or empty ids
     * never do.
     */
    public static boolean isFreePack(String packId) {
        return !TextUtils.isEmpty(packId) && packId.contains("free.");
    }

}
