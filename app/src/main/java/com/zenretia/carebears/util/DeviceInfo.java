/*
 * Static checks of the platform version, the overlay permission, low-RAM status and smallest
 * screen width, which callers use to choose behaviour.
 */
package com.zenretia.carebears.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zenretia.carebears.main.CareBearApplication;

public class DeviceInfo {

    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * From API 21 getRunningTasks shows only the app's own tasks, so 21 to 23 read the process
     * list instead.
     */
    public static boolean requiresProcessList() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    /**
     * From API 24 no other app's process or task is visible.
     */
    public static boolean isDetectionUnsupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOverlaySupported() {
        // Before API 23 there is no runtime overlay permission, and the short-circuit also keeps
        // canDrawOverlays, which exists only from 23, from being called there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(CareBearApplication.getInstance());
    }

    public static boolean isLowEnd() {
        // Uses the application instance rather than a passed context, so the application must
        // already have been created.
        ActivityManager manager = (ActivityManager) CareBearApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return manager.isLowRamDevice();
    }

    public static boolean isTablet(Context context) {
        // The smallest width does not change with rotation; for example, a 600 x 960 dp screen
        // counts as a tablet in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
