/*
 * Decodes an image into a bitmap sampled toward 500x500. Local paths are read straight from the
 * file and rotated by their stored orientation; any other URL goes through
 * CachedBitmapTask.call(), whose LoadResult comes back to handleResponse and is decoded the same
 * way. Every decode or open failure goes to reportError and yields null.
 */
package com.zenretia.carebears.imageloading;

import android.graphics.Bitmap;

import com.zenretia.carebears.data.imageloading.task.cache.CachedBitmapTask;
import com.zenretia.carebears.data.imageloading.task.request.response.LoadResult;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.util.BitmapUtils;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.UriPathHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapLoader extends CachedBitmapTask<Bitmap> {
	/**
	 * Target size handed to BitmapUtils.decodeSampled; nothing in this class changes it.
	 */
	private int reqWidth = 500;
	private int reqHeight = 500;
	private final String url;

	public BitmapLoader(String url, ResultListener<Bitmap> resultListener) {
		super(resultListener);
		this.url = url;
	}

	public Bitmap loadBitmap() {
		LogUtils.logErrorMessage(BitmapLoader.class, "URL: " + url);
		if (UriPathHelper.isLocalPath(url)) {
			try {
				return decodeStream(new FileInputStream(new File(url)));
			} catch (Exception ex) {
				reportError(ex);
				return null;
			}
		}
		else {
			// Non-local URLs are loaded by the parent task, and its response is decoded by the
			// handleResponse override below.
			return super.call();
		}
	}

	@Override
	protected Bitmap handleResponse(LoadResult image) {
		return decodeResponse(image);
	}

	@Override
	public Bitmap call() {
		// call() and loadBitmap() follow the same branch, so running as a task or calling directly
		// gives the same result.
		return loadBitmap();
	}

	protected Bitmap decodeResponse(LoadResult image) {
		// A failed load gives null without calling reportError.
		if (image.isSuccess()) {
			return decodeStream(image.getStream());
		}

		return null;
	}

	/**
	 * The stream is closed in finally whether decoding succeeds or throws; a close failure is only
	 * printed.
	 */
	private Bitmap decodeStream(InputStream stream) {
		try {
			final Bitmap bitmap = BitmapUtils.decodeSampled(stream, reqWidth, reqHeight);
			return orientBitmap(bitmap);
		} catch (Exception ex) {
			reportError(ex);
			return null;
		} finally {
			try {
				stream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// Local files are rotated according to their stored orientation
	private Bitmap orientBitmap(Bitmap bitmap) {
		if (UriPathHelper.isLocalPath(url)) {
			bitmap = BitmapUtils.rotate(bitmap, UriPathHelper.getPathOrientation(url));
		}
		return bitmap;
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
