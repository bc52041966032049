/*
 * Reports connectivity by asking the system connectivity service about each network type in turn.
 * isOnline is true when mobile, Wi-Fi or WiMAX is connected, while isFastConnected counts only
 * Wi-Fi and WiMAX.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = getConnectivityManager(context);
        NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null for a type the device lacks, which reads as not connected.
        // Only the CONNECTED state counts, so a network that is still connecting gives false.
        return netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isWimaxConnected(Context context) {
        ConnectivityManager manager = getConnectivityManager(context);
        NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        return netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager manager = getConnectivityManager(context);
        NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isFastConnected(Context context) {
        return (isWimaxConnected(context) || isWifiConnected(context));
    }

    public static boolean isOnline(Context context) {
        return isMobileConnected(context) || isFastConnected(context);
    }

    /**
     * Casts the system service; each check fetches it afresh.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
