/*
 * Bitmap helpers: decodeSampled downscales while decoding, using calculateInSampleSize, and rotate
 * turns a bitmap by a given angle.
 */
package com.zenretia.carebears.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static Bitmap decodeSampled(InputStream is, int width, int height) throws IOException {
        // The whole stream is read into memory once because it must be decoded twice: first for
        // size, then for pixels.
        byte[] bytes = StreamUtils.readBytes(is);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqWidth || width > reqHeight) {
            // For an image 2000 wide and 1000 high with a 200x200 request, the half height of 500
            // allows 2 (250 > 200), then 4, and stops there (125 is not above 200). It returns 4,
            // which decodes at 500x250.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap rotate(Bitmap b, int angle) {
        // Angle 0 returns the same instance; otherwise a new filtered bitmap is made, and the
        // input is left for the caller to manage.
        if (angle == 0)
            return b;

        Matrix m = new Matrix();
        m.postRotate(angle);
        Bitmap result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        result.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        System.gc();

        return result;
    }
}
