package com.zenretia.carebears.imageloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.imagepacks.StickerStorage;
import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.model.Sticker;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks an image around its centre and pads it back to the original size with transparent
 * pixels, then writes it as a PNG into the external cache under the source file name. It also
 * records the file name and the applied factor under the bear name in StickerStorage, and returns
 * a Sticker. Bear and pack names come from the path segments below the image pack folder.
 */
public class ScaledImageTask extends BackgroundTask<Sticker> {
    private final String path;
    /**
     * Holds the mapped factor, not the value passed in.
     */
    private float scale;

    public ScaledImageTask(String path, float scale, ResultListener<Sticker> resultListener) {
        super(resultListener);
        this.path = path;
        // Maps the input linearly onto 0.3..1.0: 0 gives 0.3, 0.5 gives 0.65, 1 gives 1.0.
        this.scale = 0.3f + 0.7f * scale;
    }

    @Override
    public Sticker call() throws Exception {
        return scaleAndSave();
    }

    /**
     * The matrix scales about the centre of the new bitmap, and the source is drawn so its centre
     * sits there. Example: 400x200 into 260x130 puts the pivot at (130,65) and the draw at
     * (-70,-35); x=-70 maps to 130+0.65*(-200)=0 and x=330 maps to 260, filling the width exactly.
     */
    public Bitmap scaleBitmap(Bitmap backgroundBitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float scaleX = newWidth / (float) backgroundBitmap.getWidth();
        float scaleY = newHeight / (float) backgroundBitmap.getHeight();
        float pivotX = newWidth / 2f;
        float pivotY = newHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);

        canvas.drawBitmap(backgroundBitmap,
                pivotX - backgroundBitmap.getWidth() / 2,
                pivotY - backgroundBitmap.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    public Sticker scaleAndSave() throws Exception {

        Context context = CareBearApplication.getInstance();

        Bitmap backgroundBitmap = new BitmapLoader(path, null).loadBitmap();
        // Truncating casts: a width of 500 at 0.65 gives 325.
        Bitmap scaledBitmap = scaleBitmap(backgroundBitmap, (int)(backgroundBitmap.getWidth() * scale), (int)(backgroundBitmap.getHeight() * scale));

        Bitmap result = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT);
        // Integer halves centre the smaller bitmap: 500/2 - 325/2 = 250 - 162 = 88 pixels from the
        // left.
        canvas.drawBitmap(scaledBitmap, backgroundBitmap.getWidth() / 2 - scaledBitmap.getWidth() / 2, backgroundBitmap.getHeight() / 2 - scaledBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        String filename = path.substring(path.lastIndexOf(File.separator) + 1);
        // Falls back to "" when there is no context or no external cache dir.
        String cacheDir = context != null && context.getExternalCacheDir() != null ? context.getExternalCacheDir().getAbsolutePath() : "";

        File fileOut = new File(cacheDir, filename);
        FileOutputStream out = new FileOutputStream(fileOut);

        result.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Recycling frees pixel memory after the PNG is written; none of these bitmaps may be used
        // afterwards.
        backgroundBitmap.recycle();
        scaledBitmap.recycle();
        result.recycle();

        // Stores the mapped scale, e.g. 0.65, not the caller's 0.5.
        new StickerStorage(context).saveSticker(getBearName(), filename, scale);

        return new Sticker(getBearName(), getPackName(), fileOut);
    }

    // Path parts below the image pack folder: bear name, then pack name
    private String[] splitPath() {
        String basePath = ImagePackManager.getBaseDir(CareBearApplication.getInstance()) + File.separator + "careBearImagePacks" + File.separator;
        return path.replace(basePath, "").split(File.separator);
    }

    private String getBearName() {
        String[] tmpSplit = splitPath();
        return tmpSplit.length >= 1 ? tmpSplit[0] : null;
    }

    /**
     * Unlike BackgroundImageTask, the pack name is always taken from the path and never cached.
     */
    private String getPackName() {
        String[] tmpSplit = splitPath();
        return tmpSplit.length >= 2 ? tmpSplit[1] : null;
    }

}
