/*
 * Base for setup tasks whose background work yields a Boolean; a listener is optional, and the
 * no-argument constructor passes null.
 */
package com.zenretia.carebears.config;

import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;

public abstract class BooleanTask extends BackgroundTask<Boolean> {
    public BooleanTask() {
        this(null);
    }

    public BooleanTask(ResultListener<Boolean> resultListener) {
        super(resultListener);
    }
}
