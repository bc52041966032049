/*
 * Fetches the remote config at start-up. When online, it first runs a country check and image-pack
 * preparation in parallel and waits for both. It then resyncs free images if the cached config is
 * stale. Everything except the two setup tasks runs on the calling thread, so fetchConfig blocks
 * until setup, any sync and the fetch are done.
 */
package com.zenretia.carebears.config;

import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.data.imageloading.task.error.MessageError;
import com.zenretia.carebears.imagepacks.ConfigCache;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.model.CacheStamp;
import com.zenretia.carebears.util.NetworkUtils;
import com.parse.ParseConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs setup work before fetching the remote config. Returns null, after reporting an error, when
 * offline or when no config can be had.
 */
public class ConfigFetchTask extends BackgroundTask {
    public ConfigFetchTask(ResultListener resultListener) {
        super(resultListener);
    }

    @Override
    public ParseConfig call() throws Exception {
        return fetchConfig();
    }

    public ParseConfig fetchConfig() throws Exception {
        ParseConfig parseConfig = null;
        CareBearApplication app = CareBearApplication.getInstance();

        if (NetworkUtils.isOnline(app)) {
            List<Callable<Boolean>> bgCalls = new ArrayList<>();

            CountryCheckTask checkTask = new CountryCheckTask();
            bgCalls.add(checkTask);

            PrepareImagesTask prepareTask = new PrepareImagesTask();
            bgCalls.add(prepareTask);

            // One thread per setup task, here two, so both run at once. invokeAll blocks until
            // both end, and its futures are not read, so a failed setup step does not stop the
            // config fetch.
            ExecutorService setupExec = Executors.newFixedThreadPool(bgCalls.size());
            setupExec.invokeAll(bgCalls);
            setupExec.shutdown();

            CacheStamp cachedConfig = ConfigCache.getInstance().getCachedConfig();

            if (cachedConfig != null) {
                // The sync runs only when a cached config exists and its stamp is more than
                // 14,400,000 ms old (4 × 60 × 60 × 1000, four hours); with no cached config
                // nothing is synced.
                Calendar cal = Calendar.getInstance();
                long now = cal.getTimeInMillis();
                long start = cachedConfig.getTimestamp();

                // check updates only after 4h
                if (now - start > 14400000L) {
                    FreeImageSyncTask task = new FreeImageSyncTask(app, null);
                    // Runs synchronously on this thread, with no listener, before the config
                    // itself is fetched.
                    task.syncImages();
                }
            }

            parseConfig = ConfigCache.getInstance().fetchConfig();
            // Without a config the listener hears of it as an error, as it does offline.
            if (parseConfig == null) {
                reportError(new MessageError("No config"));
            }
        } else {
            reportError(new MessageError("No Internet"));
        }

        return parseConfig;
    }
}
