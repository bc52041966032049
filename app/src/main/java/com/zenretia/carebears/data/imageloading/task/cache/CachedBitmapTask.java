/*
 * Base for background tasks that fetch one URL. call opens an HTTP connection to getUrl, wraps the
 * body stream in a LoadResult on status 200 only, and always passes the result to the subclass's
 * handleResponse, which turns it into the task's value.
 */
package com.zenretia.carebears.data.imageloading.task.cache;

import com.zenretia.carebears.data.imageloading.task.request.response.LoadResult;
import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.util.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads getUrl() over HTTP and hands the response to handleResponse; a failed load gives an
 * unsuccessful LoadResult.
 */
public abstract class CachedBitmapTask<T> extends BackgroundTask<T> {

    public CachedBitmapTask(ResultListener<T> resultListener) {
        super(resultListener);
    }

    protected abstract String getUrl();

    protected abstract T handleResponse(LoadResult result);

    @Override
    public T call() {
        // Starts as a failed result and stays so on any non-200 status or IOException, so
        // handleResponse always runs and must handle isSuccess being false.
        LoadResult result = new LoadResult(null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The stream is handed on still open; reading and closing it are left to
                // handleResponse.
                result = new LoadResult(connection.getInputStream());
            }
        } catch (IOException e) {
            LogUtils.logError(getClass(), "load failed: " + getUrl(), e);
        }
        return handleResponse(result);
    }
}
