/*
 * Callback pair that receives either an error or a non-null task result.
 */
package com.zenretia.carebears.imageloading.task;

import android.support.annotation.NonNull;

import com.zenretia.carebears.data.imageloading.task.error.LoadError;

public interface ResultListener<T> {
	void onError(LoadError error);
	void onSuccess(@NonNull T result);
}
