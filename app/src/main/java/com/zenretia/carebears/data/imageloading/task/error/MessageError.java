/*
 * A LoadError that carries only a message and no cause.
 */
package com.zenretia.carebears.data.imageloading.task.error;

public class MessageError extends LoadError {
    public MessageError(String message) {
        super(message, null);
    }
}
