/*
 * Finds apps that can receive a shared image, and checks package names against a fixed whitelist
 * held in a static list. initWhitelist has to run before isWhitelistedPackage, which iterates the
 * list and would throw on null otherwise.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    private static List<String> whitelistedPackages;

    public static List<ResolveInfo> queryImageShareTargets(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones an
        // implicit send would reach.
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static boolean isWhitelistedPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        for (String whitelistedPackage : whitelistedPackages) {
            // The name is lowercased before an exact match, so "COM.GOOGLE.ANDROID.TALK" matches.
            // The list entries are all lowercase.
            if (packageName.toLowerCase().equals(whitelistedPackage)) {
                return true;
            }
        }
        return false;
    }

    public static void initWhitelist() {
        // Fills the list only once, so repeated calls keep one copy of each entry.
        if (whitelistedPackages == null) {
            whitelistedPackages = new ArrayList<>();
            whitelistedPackages.add("com.facebook.orca"); //fb messenger
            whitelistedPackages.add("com.google.android.apps.plus"); //google plus
            whitelistedPackages.add("com.google.android.talk"); //hangouts
        }
    }

}
