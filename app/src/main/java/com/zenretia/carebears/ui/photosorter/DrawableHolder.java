/*
 * Mutable placement record that pairs one drawable with its centre and its scale on each axis.
 */
package com.zenretia.carebears.ui.photosorter;

import android.graphics.drawable.Drawable;

/**
 * A drawable with the position of its centre and its scale on each axis.
 */
public class DrawableHolder {

    /**
     * The drawable is fixed for the holder's life; only its placement changes.
     */
    private final Drawable drawable;
    /**
     * All four start at 0, both scales included, until a caller sets them.
     */
    private float x, y, scaleX, scaleY;

    public DrawableHolder(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
