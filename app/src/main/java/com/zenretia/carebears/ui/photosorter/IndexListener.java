/*
 * Extends TouchListener with a callback that receives a selected index.
 */
package com.zenretia.carebears.ui.photosorter;

public interface IndexListener extends TouchListener {
    void onIndexSelected(int index);
}
