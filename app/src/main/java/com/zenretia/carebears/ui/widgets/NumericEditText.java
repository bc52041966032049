/*
 * Edit text whose input type is set in code to the number class, so the keyboard offers digits.
 */
package com.zenretia.carebears.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * An edit text for whole numbers.
 */
public class NumericEditText extends AppCompatEditText {

    public NumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the superclass has read the XML attributes, so it replaces any inputType given
        // in the layout.
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
