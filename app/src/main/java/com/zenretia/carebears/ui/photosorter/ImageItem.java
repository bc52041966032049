/*
 * Positions, scales, rotates and draws one image drawable on a screen-sized canvas. updateLayout
 * reads the drawable's intrinsic size and either places the item for the first time or rebuilds
 * its position from screen-relative coordinates. Both that path and onTransform end in
 * applyBounds, the one place that commits position, scale, rotation and the edge box. A change
 * that would leave the item almost off screen is refused there, and draw uses whatever was last
 * committed.
 */
package com.zenretia.carebears.ui.photosorter;

import android.graphics.Canvas;

import com.zenretia.carebears.util.LogUtils;

public class ImageItem extends SelectableItem {


    private DrawableHolder drawableHolder;

    public ImageItem(DrawableHolder drawableHolder) {
        this.drawableHolder = drawableHolder;
    }


    @Override
    public void updateLayout() {

        updateScreenSize(context.getResources());

        contentWidth = getDrawableHolder().getDrawable().getIntrinsicWidth();
        contentHeight = getDrawableHolder().getDrawable().getIntrinsicHeight();

        LogUtils.logEmpty(getClass(), "getIntrinsicWidth: " + contentWidth
                + " IntrinsicHeight: " + contentHeight);

        // On the first layout only, a holder still at (0,0) is treated as unplaced and moved to
        // the screen center at scale 1 with no rotation; a holder that already has a position
        // keeps it.
        if (firstLayout) {
            if (getDrawableHolder().getY() == 0.0f && getDrawableHolder().getX() == 0.0f) {
                getDrawableHolder().setX(screenWidth / 2);
                getDrawableHolder().setY(screenHeight / 2);
                getDrawableHolder().setScaleX(1.0f);
                getDrawableHolder().setScaleY(1.0f);
                rotation = 0.0f;
            }

            firstLayout = false;
        } else {
            // Later layouts rebuild the center from relX/relY, so an item at 0.25 of a 1080-wide
            // screen lands at x=480 on a 1920-wide one; the checks below then use the previously
            // committed edge box to pull a nearly hidden item back to 100 pixels from the edge.
            getDrawableHolder().setX(relX * screenWidth);
            getDrawableHolder().setY(relY * screenHeight);
            getDrawableHolder().setScaleX(scaleX);
            getDrawableHolder().setScaleY(scaleY);

            if (right < 100.0f) {
                getDrawableHolder().setX(100.0f);
            } else if (left > screenWidth - 100.0f) {
                getDrawableHolder().setX(screenWidth - 100.0f);
            }
            if (bottom < 100.0f) {
                getDrawableHolder().setY(100.0f);
            } else if (top > screenHeight - 100.0f) {
                getDrawableHolder().setY(screenHeight - 100.0f);
            }
        }


        applyBounds(getDrawableHolder().getX(), getDrawableHolder().getY(),
                getDrawableHolder().getScaleX(), getDrawableHolder().getScaleY(), rotation);
    }

    @Override
    public boolean onTransform(TouchController.Transform transform) {
        float newScaleX, newScaleY;
        // Bit 2 of mode selects separate x and y scales from the gesture; mode starts at 1, which
        // uses the uniform scale for both axes.
        if ((mode & 2) != 0) {
            newScaleX = transform.getScaleX();
        } else {
            newScaleX = transform.getScale();
        }
        if ((mode & 2) != 0) {
            newScaleY = transform.getScaleY();
        } else {
            newScaleY = transform.getScale();
        }
        // If either axis exceeds 3, both are set to 3, so a 3.5 x 1.2 stretch becomes 3 x 3.
        if (newScaleX > 3 || newScaleY > 3) {
            newScaleX = 3;
            newScaleY = 3;
        }

        return applyBounds(transform.getPosX(), transform.getPosY(), newScaleX, newScaleY,
                transform.getAngle());
    }

    /**
     * The edge box is the center plus or minus half the scaled content size, so a 200-pixel-wide
     * image at scale 2 centered at x=500 spans 300 to 700. Returning false leaves every field
     * unchanged.
     */
    private boolean applyBounds(float newPosX, float newPosY, float newScaleX, float newScaleY,
                                float newRotation) {
        float newLeft = newPosX - contentWidth / 2 * newScaleX;
        float newTop = newPosY - contentHeight / 2 * newScaleY;
        float newRight = newPosX + contentWidth / 2 * newScaleX;
        float newBottom = newPosY + contentHeight / 2 * newScaleY;
        if (newLeft > screenWidth - 100.0f || newRight < 100.0f) {
            return false;
        }
        if (newTop > screenHeight - 100.0f || newBottom < 100.0f) {
            return false;
        }
        posX = newPosX;
        posY = newPosY;
        scaleX = newScaleX;
        scaleY = newScaleY;
        rotation = newRotation;
        left = newLeft;
        top = newTop;
        right = newRight;
        bottom = newBottom;

        relX = posX / screenWidth;
        relY = posY / screenHeight;

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        float centerX = (right + left) / 2;
        float centerY = (bottom + top) / 2;

        getDrawableHolder().getDrawable().setBounds((int) left, (int) top, (int) right, (int) bottom);
        canvas.translate(centerX, centerY);
        // rotation is kept in radians and the canvas expects degrees, so a rotation of pi/2 turns
        // the image 90 degrees about its center.
        canvas.rotate(rotation * 180.0f / (float) Math.PI);
        canvas.translate(-centerX, -centerY);
        getDrawableHolder().getDrawable().draw(canvas);
        drawBorder(canvas);
        canvas.restore();
    }

    @Override
    public void recycle() {
    }

    public DrawableHolder getDrawableHolder() {
        return drawableHolder;
    }
}
