/*
 * Writes a bitmap as a full-quality PNG, either as a new entry in the shared image collection
 * through MediaStore or as a file in the app-private "imageDir" directory. The path of the written
 * image is returned, or null on failure, and run() then sends no success.
 */
package com.zenretia.carebears.imageloading;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.util.UriPathHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapSaver extends BackgroundTask<String> {

	/**
	 * Fixed at construction; picks between the MediaStore branch and the private-directory branch.
	 */
	private boolean toGallery;
	private final Bitmap bitmap;

	public BitmapSaver(Bitmap bitmap, boolean saveToGallery, ResultListener<String> resultListener) {
		super(resultListener);
		this.bitmap = bitmap;
		toGallery = saveToGallery;
	}

	@Override
	public String call() throws Exception {
		return saveImage();
	}

	public String saveImage() {
		String filePath = null;

		Context context = CareBearApplication.getInstance();

		if (toGallery) {
			ContentValues values = new ContentValues();

			// The current time in milliseconds is appended so successive entries get distinct
			// titles.
			values.put(MediaStore.Images.Media.TITLE, "СoloradoStikers Image" + "_" + System.currentTimeMillis());
			values.put(MediaStore.Images.Media.DESCRIPTION, "");
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");

			// Creates the row first; a null Uri skips writing and the method returns null.
			Uri uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
			if (uri != null) {
				try {
					OutputStream outStream = context.getContentResolver().openOutputStream(uri);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					if (outStream != null)
						outStream.close();
				} catch (FileNotFoundException e) {
					return null;
				} catch (IOException e) {
					return null;
				}
				// The file path is looked up from the content Uri; it is not built here.
				filePath = UriPathHelper.getPathFromUri(context, uri);
			}
		} else {
			ContextWrapper cw = new ContextWrapper(context);
			// getDir creates the directory if it does not exist yet.
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			// Named "<millis>.png"; two saves in the same millisecond share a name and the later
			// one overwrites.
			File path = new File(directory, System.currentTimeMillis() + ".png");

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while opening, compressing or closing gives a null result.
				return null;
			}
			filePath = path.getAbsolutePath();
		}
		return filePath;
	}

}
