/*
 * Makes sure a country is known: returns true at once when one is stored, and otherwise looks the
 * code up synchronously and returns true only if the lookup gave a non-empty code.
 */
package com.zenretia.carebears.config;

import android.text.TextUtils;

import com.zenretia.carebears.data.imageloading.country.CountryCodeTask;
import com.zenretia.carebears.data.imageloading.country.CountryPrefs;
import com.zenretia.carebears.main.CareBearApplication;

public class CountryCheckTask extends BooleanTask {
    @Override
    public Boolean call() throws Exception {
        return checkCountry();
    }

    public Boolean checkCountry() throws Exception {
        // Only null starts a lookup; a stored empty string counts as known.
        String country = CountryPrefs.getCountry(CareBearApplication.getInstance());

        // no country stored yet, look it up
        if (country == null) {
            CountryCodeTask countryTask = new CountryCodeTask(null);
            String countryCode = countryTask.getCountryCode();

            return !TextUtils.isEmpty(countryCode);
        }

        return Boolean.TRUE;
    }
}
