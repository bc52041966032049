/*
 * Keeps the remote Parse configuration in memory and in a JSON file on external storage, and keeps
 * short-lived in-memory copies of the "Pack" and "DownloadPackAndroid" query results. getInstance
 * creates the single shared object and makes sure the file exists. fetchConfig prefers the file
 * copy and goes to the server only when no copy exists or the copy is stale. getCachedConfig
 * returns whatever copy exists without going to the network. The config copy is held in a static
 * field, so every caller sees the same one.
 */
package com.zenretia.carebears.imagepacks;

import android.os.Environment;
import android.util.Log;

import com.zenretia.carebears.model.CacheStamp;
import com.google.gson.Gson;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

public class ConfigCache {

    /**
     * The file sits at the root of external storage and is the one file that getInstance, readFile
     * and writeFile all use.
     */
    private static final String configPath = Environment.getExternalStorageDirectory() + "/ACConfig.cfg";
    private static ConfigCache instance;
    /**
     * Set only by fetchConfig and getCachedConfig; a stored copy replaces it only when its
     * timestamp is positive.
     */
    private static CacheStamp cachedConfig;
    private List<ParseObject> packs;
    private List<ParseObject> downloadPacks;

    private ConfigCache() {

    }

    /**
     * The first call also creates an empty config file, so that later reads find a file even
     * before any config has been saved.
     */
    public static ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
            File f = new File(configPath);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return instance;
    }

    /**
     * These times are set when the object is built, but packs and downloadPacks start as null, so
     * the first call to each getter always runs its query.
     */
    private long packsTime = Calendar.getInstance().getTimeInMillis();
    private long downloadPacksTime = Calendar.getInstance().getTimeInMillis();

    /**
     * The file copy overrides the in-memory one on every call. If the copy was stamped at 10:00, a
     * call at 13:59 returns it and a call at 14:01 fetches again. A ParseException or IOException
     * makes the method return null even when an older copy is held.
     */
    public ParseConfig fetchConfig() {
        try {
            final Gson gson = new Gson();

            // An empty file makes Gson return null, which the check below handles.
            final CacheStamp storedConfig = gson.fromJson(readFile(), CacheStamp.class);
            if (storedConfig != null && storedConfig.getTimestamp() > 0) {
                cachedConfig = storedConfig;
            }
            final long currentTime = Calendar.getInstance().getTimeInMillis();
            // the cached config is refreshed after four hours
            if (cachedConfig == null || (currentTime - cachedConfig.getTimestamp() > 14400000L)) {
                final ParseConfig config = ParseConfig.get();
                // The stamp is taken after the blocking fetch returns, so the four-hour age counts
                // from when the answer arrived.
                final long time = Calendar.getInstance().getTimeInMillis();
                if (config != null) {
                    final List<String> packsOrder = config.getList("packsOrder");
                    // A server config without a "packsOrder" list is neither cached nor written,
                    // and the older copy, possibly null, is returned.
                    if (packsOrder != null) {
                        cachedConfig = new CacheStamp(config, time);
                        final File file = new File(configPath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        final String json = gson.toJson(cachedConfig);
                        writeFile(json);
                    }
                }
            }
            return cachedConfig != null ? cachedConfig.getConfig() : null;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the file only when nothing is held in memory, and never checks how old the copy is.
     */
    public CacheStamp getCachedConfig() {
        if(cachedConfig == null) {
            final Gson gson = new Gson();
            final CacheStamp storedConfig = gson.fromJson(readFile(), CacheStamp.class);
            if (storedConfig != null && storedConfig.getTimestamp() > 0) {
                cachedConfig = storedConfig;
            }
        }
        return cachedConfig;
    }

    /**
     * Each write replaces the whole file; a failure is only logged.
     */
    private void writeFile(String json) {
        try {
            FileOutputStream outputStream = new FileOutputStream(configPath);
            OutputStreamWriter osw = new OutputStreamWriter(outputStream);
            osw.write(json);
            osw.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed");
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined back together with newlines. On a read error, whatever was read so far is
     * returned, which may be an empty string.
     */
    private String readFile() {
        File fl = new File(configPath);
        StringBuilder contents = new StringBuilder();
        try {
            BufferedReader input = new BufferedReader(new FileReader(fl));
            String line = null; //not declared within while loop

            while ((line = input.readLine()) != null) {
                contents.append(line);
                contents.append('\n');
            }
            input.close();
        } catch (IOException ex) {
            Log.e("Exception", "File read failed");
            ex.printStackTrace();
        }
        return contents.toString();
    }


    public List<ParseObject> getPacks() throws ParseException {
        // the pack list is queried again after two minutes
        if (packs == null || Calendar.getInstance().getTimeInMillis() - packsTime > 120000L) {
            ParseQuery<ParseObject> products = ParseQuery.getQuery("Pack");
            // A single query returns at most 1000 packs.
            products.setLimit(1000);
            // The time is stamped before find runs. If find throws, packs keeps its old list, but
            // a null list still forces a retry on the next call.
            packsTime = Calendar.getInstance().getTimeInMillis();
            packs = products.find();
            // Also stores the results in the Parse local datastore, without waiting for that to
            // finish.
            ParseObject.pinAllInBackground(packs);
        }
        return packs;
    }

    public List<ParseObject> getDownloadPacks() throws ParseException {
        // Same two-minute window as getPacks, but these results are not pinned locally.
        if (downloadPacks == null || Calendar.getInstance().getTimeInMillis() - downloadPacksTime > 120000L) {
            ParseQuery<ParseObject> packs = ParseQuery.getQuery("DownloadPackAndroid");
            packs.setLimit(1000);
            downloadPacksTime = Calendar.getInstance().getTimeInMillis();
            downloadPacks = packs.find();

        }
        return downloadPacks;
    }
}
