/*
 * Checks one photo sorter item built from a real 40 by 20 blue PNG in the cache dir. The item must
 * be centred on the screen, accept touch transforms only within limits, draw with a border, and
 * come back null for a missing file. Native graphics mode makes decoding and drawing produce real
 * pixels.
 */
package com.zenretia.carebears;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zenretia.carebears.ui.photosorter.ItemFactory;
import com.zenretia.carebears.ui.photosorter.SelectableItem;
import com.zenretia.carebears.ui.photosorter.TouchController;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSorterTest extends AppTestBase {

    @Test
    public void anItemIsCentredMovedScaledAndTurnedWithinTheScreenAndDrawnWithItsBorder() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;

        SelectableItem item = ItemFactory.create(photo.getPath());
        item.updateLayout();
        // The 0.5 tolerance lets integer halves of odd screen sizes match the float position.
        assertEquals(width / 2, item.getPosX(), 0.5f);
        assertEquals(height / 2, item.getPosY(), 0.5f);
        assertTrue(item.contains(width / 2f, height / 2f));
        assertFalse(item.contains(0, 0));

        // A scale of 5 is asked for on both axes, but 3 is expected back, so scale is capped at 3.
        // The 0.5 rotation is kept.
        assertTrue(item.onTransform(new TouchController.Transform(width / 2f + 10, height / 2f, 5f, 5f, 5f, 0.5f)));
        assertEquals(3f, item.getScaleX(), 0f);
        assertEquals(3f, item.getScaleY(), 0f);
        assertEquals(0.5f, item.getRotation(), 0f);
        // A centre at x -1000 is refused, so the transform returns false and the earlier centre of
        // width / 2 + 10 stays.
        assertFalse(item.onTransform(new TouchController.Transform(-1000f, height / 2f, 1f, 1f, 1f, 0f)));
        assertEquals(width / 2f + 10, item.getPosX(), 0f);

        item.onTransform(new TouchController.Transform(width / 2f, height / 2f, 1f, 1f, 1f, 0f));
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(width / 2, height / 2));
        int left = 0;
        // Walks left to right at mid-height, past fully transparent pixels, to the first drawn
        // pixel, which should be the border.
        while (screen.getPixel(left, height / 2) == 0) {
            left++;
        }
        // Forcing full alpha lets an edge pixel drawn with partial alpha still compare as pure
        // green.
        assertEquals(Color.GREEN, screen.getPixel(left, height / 2) | 0xFF000000);

        assertNull(ItemFactory.create(new File(app.getCacheDir(), "none.png").getPath()));
    }
}
