package com.zenretia.carebears.ui.widgets.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenretia.carebears.model.ImageSink;

/**
 * Plays the GIF at a path, looping, scaled to fit the view.
 */
public class GifEmojiImageView extends AppCompatImageView implements ImageSink {

    private int itemSize;
    private Movie movie;
    private long startTime;

    public GifEmojiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (itemSize > 0) {
            setMeasuredDimension(itemSize, itemSize);
        }
    }

    @Override
    public void setImagePath(String path) {
        movie = Movie.decodeFile(path);
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
