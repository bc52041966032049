/*
 * Plays an animated GIF from a file. setImagePath decodes the file as a Movie and records the
 * start time. onDraw then picks the frame for the elapsed time, scales it to fit the view and asks
 * for the next draw.
 */
package com.zenretia.carebears.ui.widgets.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.zenretia.carebears.ui.widgets.NetworkImageView;

/**
 * Plays the GIF at a path, looping, scaled to fit the view.
 */
public class GifEmojiImageView extends NetworkImageView {

    private Movie movie;
    private long startTime;

    public GifEmojiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImagePath(String path) {
        // Replaces the parent's bitmap loading and decodes on the calling thread; an undecodable
        // file gives a null movie, and drawing then falls back to the parent.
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
        // A zero duration, as with a single-frame image, would make the modulo divide by zero, so
        // 1000 ms is used instead.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Elapsed time wraps around so the GIF loops; for example, 2500 ms into a 1000 ms GIF
        // shows the frame at 500 ms.
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
        // The smaller ratio keeps the whole frame inside the view; for example, a 200 x 100 view
        // and a 50 x 50 GIF give a scale of 2.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating from inside onDraw schedules a redraw on every frame while the view is
        // drawn.
        invalidate();
    }
}
