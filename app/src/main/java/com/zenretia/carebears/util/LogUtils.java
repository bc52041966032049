/*
 * Thin wrappers over android.util.Log that tag each line with the class's simple name; the error
 * variants prefix the message with a dashed marker.
 */
package com.zenretia.carebears.util;

import android.util.Log;

public class LogUtils {

    public static void logEmpty(Class<?> clazz, String msg) {
        // intentionally does nothing
    }

    public static void logError(Class<?> clazz, String msg, Exception e) {
        Log.e(clazz.getSimpleName(), "--------" + msg, e);
    }

    public static void log(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }

    public static void logErrorMessage(Class<?> clazz, CharSequence msg) {
        Log.e(clazz.getSimpleName(), "--------" + msg);
    }

}
