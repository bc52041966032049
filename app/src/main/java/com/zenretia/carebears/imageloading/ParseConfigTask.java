/*
 * Fetches the Parse config from ConfigCache on the worker thread; a null config is reported as a
 * "No config" error and null is returned, so run() sends no success.
 */
package com.zenretia.carebears.imageloading;

import com.zenretia.carebears.data.imageloading.task.error.MessageError;
import com.zenretia.carebears.imagepacks.ConfigCache;
import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.parse.ParseConfig;

public class ParseConfigTask extends BackgroundTask<ParseConfig> {


    public ParseConfigTask(ResultListener<ParseConfig> resultListener) {
        super(resultListener);
    }

    @Override
    public ParseConfig call() throws Exception {
        return loadConfig();
    }

    public ParseConfig loadConfig() throws Exception {

        ParseConfig config = ConfigCache.getInstance().fetchConfig();
        if (config == null) {
            reportError(new MessageError("No config"));
        }
        return config;
    }
}
