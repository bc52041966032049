/*
 * Base for items placed on a screen-sized canvas. It keeps the pixel screen size for the current
 * orientation and the committed center, scale, rotation and edge box that subclasses fill in. On
 * top of that box it provides hit testing and border drawing, while subclasses handle layout,
 * gestures and drawing through the abstract methods.
 */
package com.zenretia.carebears.ui.photosorter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.zenretia.carebears.main.CareBearApplication;

public abstract class SelectableItem {
    protected int screenWidth,
            screenHeight,
            contentWidth,
            contentHeight;

    /**
     * relX and relY hold the center as a fraction of the screen size, so the item can be placed
     * again after the screen size changes.
     */
    protected float posX, posY, scaleX, scaleY, rotation, relX, relY;
    protected float left, top, right, bottom;


    /**
     * Taken from the application instance, so it is usable from the constructor on without a view.
     */
    protected final Context context = CareBearApplication.getInstance();
    protected int mode = 1;

    public SelectableItem() {
        updateScreenSize(getContext().getResources());
    }

    public abstract void updateLayout();

    public abstract void draw(Canvas canvas);

    public abstract boolean onTransform(TouchController.Transform transform);

    public abstract void recycle();

    /**
     * The test is inclusive and uses the unrotated edge box, so for a rotated item the hit area is
     * that upright box.
     */
    public boolean contains(float x, float y) {
        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        } else {
            return false;
        }
    }

    protected void updateScreenSize(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Orientation decides which dimension is the width: metrics of 1080 x 1920 give a
        // 1920-wide screen in landscape and a 1080-wide one in portrait, in whichever order
        // DisplayMetrics reports them.
        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(dm.widthPixels, dm.heightPixels)
                : Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(dm.widthPixels, dm.heightPixels)
                : Math.max(dm.widthPixels, dm.heightPixels);

    }


    //--begin border---

    private final int borderColor = Color.GREEN;

    protected boolean showBorder = true;

    /**
     * True until the first updateLayout, which uses it to choose between first placement and
     * restoring relX/relY.
     */
    protected boolean firstLayout = true;


    protected void drawBorder(Canvas canvas) {
        Paint borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(3.0f);

        if (showBorder) {
            // Each pair draws two full-length edges from one corner, so together the pairs outline
            // the box; coordinates are truncated to int.
            int width =(int)(right - left);
            int height =(int)(bottom - top);
            // left top
            canvas.drawLine((int) left, (int) top,
                    (int) left, (int) top + height, borderPaint);
            canvas.drawLine((int) left, (int) top,
                    (int) left + width, (int) top, borderPaint);
            // right top
            canvas.drawLine((int) right, (int) top,
                    (int) right, (int) top + height, borderPaint);
            canvas.drawLine((int) right, (int) top,
                    (int) right - width, (int) top, borderPaint);
            // left bottom
            canvas.drawLine((int) left, (int) bottom,
                    (int) left, (int) bottom - height, borderPaint);
            canvas.drawLine((int) left, (int) bottom,
                    (int) left + width, (int) bottom, borderPaint);
            // right bottom
            canvas.drawLine((int) right, (int) bottom,
                    (int) right, (int) bottom - height, borderPaint);
            canvas.drawLine((int) right, (int) bottom,
                    (int) right - width, (int) bottom, borderPaint);

        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    //-- end border --

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public Context getContext() {
        return context;
    }
}
