/*
 * Background task whose result is the device's country code, taken from telephony and then from
 * the locale. getCountryCode does the work and also records the result through CountryPrefs, which
 * marks the lookup as done, so any caller of it, not only call, updates the stored value.
 */
package com.zenretia.carebears.data.imageloading.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.main.CareBearApplication;

import java.util.Locale;

/**
 * Finds the device's country: the network's, else the SIM's, else the default locale's. The code is
 * upper case, empty when none is known, and stored in CountryPrefs.
 */
public class CountryCodeTask extends BackgroundTask<String> {

    public CountryCodeTask(ResultListener<String> resultListener) {
        super(resultListener);
    }

    @Override
    public String call() throws Exception {
        return getCountryCode();
    }

    public String getCountryCode() {
        Context context = CareBearApplication.getInstance();
        // A null TelephonyManager skips straight to the locale.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = null;
        if (telephony != null) {
            code = telephony.getNetworkCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Upper-cased with a fixed locale so the result does not depend on the device language,
        // e.g. "us" becomes "US"; if every source is null the empty string is stored.
        code = code == null ? "" : code.toUpperCase(Locale.US);
        CountryPrefs.setCountry(context, code);
        return code;
    }
}
