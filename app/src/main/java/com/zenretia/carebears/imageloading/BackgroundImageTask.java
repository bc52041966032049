/*
 * Turns an image file into a sticker file: non-GIF images are decoded through BitmapLoader, drawn
 * over a white or transparent fill, and written as a PNG into the external cache dir under the
 * source's file name. GIFs skip all drawing and the returned Sticker points at the original file.
 * Bear and pack names come from the path segments below the image pack folder, unless a Sticker
 * supplied the pack name. As a BackgroundTask, call() runs on the worker thread and the returned
 * Sticker reaches the listener through run().
 */
package com.zenretia.carebears.imageloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.model.Sticker;
import com.zenretia.carebears.util.ExtensionUtils;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BackgroundImageTask extends BackgroundTask<Sticker> {
    private final String path;
    /**
     * Set by the Sticker constructor; otherwise filled lazily by getPackName from the path and
     * kept once found.
     */
    private String packName;
    private String targetPackage;

    public BackgroundImageTask(String path, ResultListener<Sticker> resultListener) {
        super(resultListener);
        this.path = path;
    }

    /**
     * targetPackage is passed to ShareUtils.isWhitelistedPackage to choose the fill; the other
     * constructors leave it null.
     */
    public BackgroundImageTask(String path, String targetPackage, ResultListener<Sticker> resultListener) {
        super(resultListener);
        this.path = path;
        this.targetPackage = targetPackage;
    }

    public BackgroundImageTask(Sticker sticker, ResultListener<Sticker> resultListener) {
        super(resultListener);
        // The sticker must have a file, since its absolute path becomes the source path.
        this.path = sticker.getFile().getAbsolutePath();
        this.packName = sticker.getPackName();
    }

    @Override
    public Sticker call() throws Exception {
        return processImage();
    }

    public Sticker processImage() throws Exception {

        // Case-insensitive match, so "a.GIF" is also passed through unchanged with no copy in the
        // cache.
        if (ExtensionUtils.getExtension(path).equalsIgnoreCase("gif")) {
            return wrapGif();
        }

        Context context = CareBearApplication.getInstance();

        // No listener is given, so errors inside the loader reach nobody; a null bitmap makes
        // getWidth throw, and run() turns that into onError.
        Bitmap backgroundBitmap = new BitmapLoader(path, null).loadBitmap();

        Bitmap result = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The fill only shows where the source has transparent pixels: non-whitelisted targets get
        // them painted white.
        if (ShareUtils.isWhitelistedPackage(targetPackage)) {

            canvas.drawColor(Color.TRANSPARENT);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        // Keeps the last segment, e.g. ".../bear1/packA/img.png" gives "img.png"; a second image
        // with the same name overwrites the cached output.
        String filename = path.substring(path.lastIndexOf(File.separator) + 1);
        String cacheDir = context.getExternalCacheDir().getAbsolutePath();

        File fileOut = new File(cacheDir, filename);
        FileOutputStream out = new FileOutputStream(fileOut);
        String pid = getPackName();
        LogUtils.logErrorMessage(BackgroundImageTask.class, "path: " + cacheDir + " Pid: " + pid + " filename: " + filename);
        result.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new Sticker(getBearName(), getPackName(), fileOut);
    }

    private Sticker wrapGif() {
        return new Sticker(getBearName(), getPackName(), new File(path));
    }

    // Path parts below the image pack folder: bear name, then pack name
    private String[] splitPath() {
        // Example: base "/b" and path "/b/careBearImagePacks/bear1/packA/img.png" reduce to
        // "bear1/packA/img.png", split into ["bear1", "packA", "img.png"].
        String basePath = ImagePackManager.getBaseDir(CareBearApplication.getInstance()) + File.separator + "careBearImagePacks" + File.separator;
        return path.replace(basePath, "").split(File.separator);
    }

    private String getBearName() {
        String[] tmpSplit = splitPath();
        return tmpSplit.length >= 1 ? tmpSplit[0] : null;
    }

    private String getPackName() {
        // isEmpty covers both null and ""; if the path has fewer than two segments, packName stays
        // null and the split is redone on the next call.
        if (TextUtils.isEmpty(packName)) {
            String[] tmpSplit = splitPath();
            if (tmpSplit.length >= 2) {
                packName = tmpSplit[1];
            }
        }
        return packName;
    }
}
