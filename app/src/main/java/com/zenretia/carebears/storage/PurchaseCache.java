/*
 * Stores a purchase time in epoch milliseconds for each Google product ID in a private preferences
 * file, and answers purchase checks from it.
 */
package com.zenretia.carebears.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.parse.ParseObject;

import java.util.Date;

public class PurchaseCache
{
    public static void savePurchase(Context context, ParseObject product)
    {
        String id = product.getString("productIDGoogle");
        Log.d("ParseCache", "savePurchasedItem, " + id);
        Date purchased = product.getDate("lastUpdateDate");
        long time = System.currentTimeMillis();
        // The Parse lastUpdateDate is used when present, otherwise the current time.
        if (purchased != null) time = purchased.getTime();
        getPrefs(context).edit().putLong(id, time).apply();
    }

    public static long getPurchaseTime(Context context, String id)
    {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.contains(id)) {
            return prefs.getLong(id, -1);
        } else {
            return -1;
        }
    }

    public static boolean isPurchased(Context context, String id)
    {
        // A missing ID gives -1 and so counts as not purchased; a stored time of 0 or less also
        // counts as not purchased.
        return getPurchaseTime(context, id) > 0;
    }

    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(context.getPackageName() + "PARSE_PREFS", Context.MODE_PRIVATE);
    }
}
