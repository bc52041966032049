/*
 * Stores the country code in an app-private preferences file named after the package. setCountry
 * writes the code and the checked flag together, so isCountryChecked becomes true even when the
 * stored code is empty; before any lookup getCountry returns null.
 */
package com.zenretia.carebears.data.imageloading.country;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The country code found by CountryCodeTask, and whether a lookup has run.
 */
public class CountryPrefs {

    public static String getCountry(Context context) {
        return getPrefs(context).getString("country", null);
    }

    public static boolean isCountryChecked(Context context) {
        return getPrefs(context).getBoolean("country_checked", false);
    }

    public static void setCountry(Context context, String country) {
        getPrefs(context).edit().putString("country", country).putBoolean("country_checked", true).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "COUNTRY_PREFS", Context.MODE_PRIVATE);
    }
}
