/*
 * A vertical LinearLayout that routes every key event reaching dispatchKeyEvent to one listener
 * instead of the normal dispatch.
 */
package com.zenretia.carebears.main.service.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class KeyboardLayout extends LinearLayout  {

    private KeyEventListener dispatchListener;

    public KeyboardLayout(Context context) {
        super(context);
        setup();
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setOrientation(VERTICAL);
    }

    /**
     * super is never called, so child views never get key events through this view. With no
     * listener the event is reported as unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dispatchListener != null) {
            return dispatchListener.onKey(event);
        }
        return false;
    }

    /**
     * Replaces any previous listener; passing null goes back to reporting every key as unhandled.
     */
    public void setOnDispatchedKeyEventListener(KeyEventListener dispatchListener) {
        this.dispatchListener = dispatchListener;
    }



    public interface KeyEventListener {
        boolean onKey(KeyEvent event);
    }

}
