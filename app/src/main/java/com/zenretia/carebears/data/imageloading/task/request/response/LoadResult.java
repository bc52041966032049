/*
 * Wraps a response body stream; success means only that a stream exists, not that reading it will
 * work.
 */
package com.zenretia.carebears.data.imageloading.task.request.response;

import java.io.InputStream;

/**
 * The body of a load; a failed load has no stream.
 */
public class LoadResult {
    private final InputStream stream;

    public LoadResult(InputStream stream) {
        this.stream = stream;
    }

    public boolean isSuccess() {
        return stream != null;
    }

    public InputStream getStream() {
        return stream;
    }
}
