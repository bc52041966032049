/*
 * Image view that loads a bitmap for a path with BitmapLoader and shows it once the load finishes.
 * It can also be forced to a fixed square size. The latest requested path is kept, so that a
 * result for an older path is dropped.
 */
package com.zenretia.carebears.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.imageloading.BitmapLoader;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.model.ImageSink;

/**
 * Shows the image at a local path or URL, loaded off the main thread.
 */
public class NetworkImageView extends AppCompatImageView implements ImageSink {

    /**
     * 0 means no fixed size, and normal measuring stays in place.
     */
    private int itemSize;
    private String imagePath;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the view a square of that many pixels.
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        // requestLayout makes onMeasure run again, so the new size takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (itemSize > 0) {
            // Replaces whatever the measure specs allowed; for example, itemSize 120 always gives
            // 120 x 120 px.
            setMeasuredDimension(itemSize, itemSize);
        }
    }

    @Override
    public void setImagePath(final String path) {
        imagePath = path;
        // Each call starts a new load and the earlier one still completes; the path check below
        // discards its result.
        new BitmapLoader(path, new ResultListener<Bitmap>() {
            @Override
            public void onSuccess(@NonNull Bitmap result) {
                // A recycled view may have been given another path meanwhile.
                if (path.equals(imagePath)) {
                    setImageBitmap(result);
                }
            }

            @Override
            public void onError(LoadError error) {
            }
        }).execute();
    }
}
