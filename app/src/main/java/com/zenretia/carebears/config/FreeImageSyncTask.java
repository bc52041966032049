/*
 * Mirrors the server's free images into a local folder. It fetches up to 1000 image records. For
 * each record that is missing from the local cache or newer on the server, it writes or deletes
 * the file, then records the server entry in the cache. Everything runs synchronously inside
 * syncImages, so callers block until every image is handled, and a failing query, download or
 * write throws and stops the remaining images.
 */
package com.zenretia.carebears.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.storage.ImageCache;
import com.zenretia.carebears.model.ImageFile;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class FreeImageSyncTask extends BackgroundTask {
    private final File imageDir;
    private final Context context;

    public FreeImageSyncTask(Context context, ResultListener<Boolean> resultListener) {
        super(resultListener);
        this.context = context;
        this.imageDir = new File(ImagePackManager.getBaseDir(context), ImagePackManager.FREE_IMAGES_DIR);
    }

    @Override
    public Boolean call() throws Exception {
        return syncImages();
    }

    public Boolean syncImages() throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FreeImage");
        query.setLimit(1000);
        List<ParseObject> parseImages = query.find();

        String[] images = imageDir.list();
        for (ParseObject image: parseImages) {
            syncImage(image, images);
        }

        return Boolean.TRUE;
    }

    private void syncImage(@NonNull ParseObject image, String[] localImages) throws Exception {
        ImageFile localImage = ImageCache.loadFromParse(this.context, image);

        if (localImage != null) {
            Date updatedAt = image.getDate("lastUpdateDate");
            // A missing server date becomes -1, so it never counts as newer than a non-negative
            // local stamp.
            long updateTime = updatedAt == null? -1: updatedAt.getTime();

            if (updateTime > localImage.getLastUpdate()) {
                // there is a newer version on server
                saveImage(image);
            }
        } else {
            // there is no image in the local cache
            saveImage(image);
        }
    }

    private void saveImage(ParseObject image) throws Exception {
        boolean remove = image.getBoolean("remove");
        String fileName = image.getString("fileName");
        // write new image to disk
        File fileImage = new File(this.imageDir, fileName);
        // Names that resolve outside the folder, such as ones with .. parts, are skipped before
        // anything is written, deleted or cached.
        if (!isInsideDir(this.imageDir, fileImage)) {
            return;
        }
        // Both the delete branch and the write branch fall through to the cache update, so the
        // next sync treats this version as current.
        if (remove) {
            if (fileImage.exists()) {
                fileImage.delete();
            }
        } else {
            // The file is created even when the record carries no image data, which leaves it
            // empty.
            if (!fileImage.exists()) {
                fileImage.createNewFile();
            }

            ParseFile file = image.getParseFile("image");

            if (file != null) {
                byte[] imageData = file.getData();
                FileOutputStream fos = new FileOutputStream(fileImage);
                try {
                    fos.write(imageData);
                } finally {
                    fos.close();
                }
            }
        }

        // add image to local cache
        ImageCache.saveFromParse(this.context, image);
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator matters: with base /a/img/, the sibling /a/img2/x fails the check
        // while /a/img/x passes. Canonical paths resolve .. and links before the comparison.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
