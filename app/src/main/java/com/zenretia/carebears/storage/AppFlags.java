/*
 * Keeps boolean flags per key in two private preference files, one for billing and one for
 * downloads. A key reads false until its setter runs, and the setters only ever store true, so
 * nothing here clears a flag once set.
 */
package com.zenretia.carebears.storage;

import android.content.Context;

public class AppFlags
{
    public static void setBillingFlag(Context context, String key)
    {
        context.getSharedPreferences("billing_preferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, true)
                .apply();
    }

    public static boolean getBillingFlag(Context context, String key)
    {
        return context.getSharedPreferences("billing_preferences", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static void setDownloadingFlag(Context context, String key)
    {
        context.getSharedPreferences("downloading_preferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, true)
                .apply();
    }

    public static boolean getDownloadingFlag(Context context, String key)
    {
        return context.getSharedPreferences("downloading_preferences", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }
}
