/*
 * A LoadError that wraps a throwable and reuses its message.
 */
package com.zenretia.carebears.data.imageloading.task.error;

public class ThrowableError extends LoadError {
    public ThrowableError(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }
}
