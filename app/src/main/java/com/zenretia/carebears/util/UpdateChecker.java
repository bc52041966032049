/*
 * Decides whether to show a forced-update prompt by comparing the installed versionCode with
 * androidMinVersion from the remote config.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.parse.ParseConfig;

public class UpdateChecker {

    // force app update checker
    public static boolean shouldShowUpdate(Context context, ParseConfig config) {
        // The prompt shows only when an update is required and the need-update flag in prefs is
        // still false.
        boolean isUpdateRequired = isUpdateRequired(context, config);
        return isUpdateRequired && !AppPrefs.isNeedUpdate(context);
    }

    public static boolean isUpdateRequired(Context context, ParseConfig config) {
        if (config == null) {
            return false;
        }

        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            // Parsed as a double, so "42" and "42.0" both work; with 42 and an installed
            // versionCode of 41, an update is required. A missing or non-numeric value throws, is
            // caught below, and gives false.
            double minSupportedVersion =
                    Double.parseDouble(config.getString("androidMinVersion"));
            if (minSupportedVersion > versionCode) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
