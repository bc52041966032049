/*
 * Base for work run off the main thread. execute() starts a new thread that runs run(), which
 * calls call() and hands a non-null result or a thrown exception to this object's own listener
 * methods. These post delivery to the main looper, forward once to the stored listener and then
 * clear it, so only the first outcome is delivered. Subclasses can report failures mid-work
 * through reportError.
 */
package com.zenretia.carebears.imageloading.task;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.data.imageloading.task.error.MessageError;
import com.zenretia.carebears.data.imageloading.task.error.ThrowableError;
import com.zenretia.carebears.util.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask<T> implements ResultListener<T>, Runnable, Callable<T> {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private ResultListener<T> listener;

	public BackgroundTask(ResultListener<T> listener) {
		setListener(listener);
	}

	public void execute() {
		// Each call starts a fresh thread running run().
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			final T result = call();
			// A null result sends nothing from here; subclasses that return null report their
			// error themselves.
			if (result != null) {
				onSuccess(result);
			}
		}
		catch (Exception ex) {
			// The exception is reduced to a MessageError carrying its toString() text.
			onError(new MessageError(ex.toString()));
		}
	}

	// Delivers the result on the main thread, then drops the listener
	@Override
	public void onSuccess(@NonNull final T result) {
		if (getListener() == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getListener() != null) {
					getListener().onSuccess(result);
				}
				setListener(null);
			}
		});
	}

	@Override
	public void onError(final LoadError error) {
		LogUtils.logEmpty(getClass(), "onError: " + error.getMessage());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getListener() != null) {
					getListener().onError(error);
				}
				setListener(null);

			}
		});
	}

	public ResultListener<T> getListener() {
		return listener;
	}

	private void setListener(ResultListener<T> listener) {
		this.listener = listener;
	}

	protected void reportError(Exception ex) {
		onError(new ThrowableError(ex));
	}
}
