/*
 * Input filter that keeps an edit only while the whole resulting text parses as an integer inside
 * an inclusive range.
 */
package com.zenretia.carebears.util;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeFilter implements InputFilter {
    private int maxValue;
    private int minValue;

    public NumberRangeFilter(String minValue, String maxValue) {
        this.minValue = Integer.parseInt(minValue);
        this.maxValue = Integer.parseInt(maxValue);
    }

    /**
     * Rebuilds the text after the edit by cutting dest from dstart to dend and inserting all of
     * source there; null keeps the edit and "" drops it. Example: dest "12" plus "5" with range 1
     * to 100 gives "125", which is refused.
     */
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            int input = Integer.parseInt(newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length()));

            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException e) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may arrive in either order.
        return (b > a ? c >= a && c <= b : c >= b && c <= a) ;
    }

}
