/*
 * A single callback that receives raw touch events.
 */
package com.zenretia.carebears.ui.photosorter;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent event);
}
