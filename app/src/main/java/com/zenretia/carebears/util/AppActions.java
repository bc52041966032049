/*
 * Shows long toasts from either a string resource or text; every variant ends in the String
 * overload.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.widget.Toast;

public class AppActions {

    public static void showMessage(Context context, int messageId) {
        // The id is resolved through the context, so an unknown id throws before any toast
        // appears.
        showMessage(context, context.getString(messageId));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the config's androidUpdateMessage.
     */
    public static void showUpdateMessage(Context context, String message) {
        showMessage(context, message);
    }
}
