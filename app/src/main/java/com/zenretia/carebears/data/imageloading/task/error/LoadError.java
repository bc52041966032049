/*
 * Base error for task failures. Constructing one, including the MessageError and ThrowableError
 * subclasses, appends it under a lock to a static list shared by all threads, which only
 * clearErrors empties.
 */
package com.zenretia.carebears.data.imageloading.task.error;

import java.util.ArrayList;
import java.util.List;

/**
 * An error reported by a background task. Every error made is recorded until clearErrors.
 */
public class LoadError extends Exception {
    private static final List<LoadError> errors = new ArrayList<>();

    public LoadError(String message, Throwable cause) {
        super(message, cause);
        synchronized (errors) {
            errors.add(this);
        }
    }

    public static void clearErrors() {
        synchronized (errors) {
            errors.clear();
        }
    }
}
