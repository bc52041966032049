package com.zenretia.carebears.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.zenretia.carebears.AppConfig;
import com.zenretia.carebears.R;
import com.zenretia.carebears.util.AnalyticsTracker;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.ShareUtils;
import com.zenretia.carebears.main.service.EmojiService;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

/**
 * Base application.
 */
public class CareBearApplication extends AnalyticsApplication {

    /**
     * Emoji enabled flag, read by the emoji service when deciding whether to show the bubble.
     */
    public boolean enabled;

    /**
     * Null until onCreate has run, so static callers like FontCache only work after application
     * creation.
     */
    private static CareBearApplication instance;

    /**
     * Get application instance.
     *
     * @return a {@link com.zenretia.carebears.main.CareBearApplication} instance.
     */
    public static CareBearApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else in onCreate so getInstance() is non-null for every later step.
        instance = this;

        // Enable Local Datastore.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .enableLocalDataStore()
                .applicationId(getString(R.string.parse_key))
                .clientKey(getString(R.string.parse_secret))
                .server(getString(R.string.parse_server))
                .build()
        );

        // Subscribes to the channel named by the empty string; the result arrives later and is
        // only logged, never retried.
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    LogUtils.logErrorMessage(getClass(), "successfully subscribed to the broadcast channel.");
                } else {
                    LogUtils.logError(getClass(), "failed to subscribe for push", e);
                }
            }
        });

        // Runs on each start until a save succeeds: the flag is set when the background save
        // completes.
        if(!AppPrefs.isParseInstallation(this)){
            // Save the current Installation to Parse.
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("GCMSenderId", AppConfig.GCM_SENDER_ID);
            installation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        AppPrefs.setParseInstallation(CareBearApplication.this, true);
                    }
                }
            });
        }
        // Cleared on every process start, before any activity runs.
        AppPrefs.setNeedUpdate(getApplicationContext(), false);

        AnalyticsTracker.enableAdvertisingId();

        ShareUtils.initWhitelist();
    }

    /**
     * Start the emoji service (enables bubble emoji key).
     *
     * @param context an application {@link android.content.Context}
     */
    public static void startEmojiService(Context context) {
        // startService is only sent when the service is not already in the running list, so repeat
        // calls send nothing.
        if (!isServiceRunning(context, EmojiService.class)) {
            context.startService(new Intent(context, EmojiService.class));
        }
    }

    /**
     * Stop the emoji service (disables bubble emoji key).
     *
     * @param context an application {@link android.content.Context}
     */
    public static void stopEmojiService(Context context) {
        // stopService is only sent for a service that shows up as running.
        if (isServiceRunning(context, EmojiService.class)) {
            context.stopService(new Intent(context, EmojiService.class));
        }
    }

    /**
     * Is service running boolean.
     *
     * @param context an application {@link android.content.Context}
     * @return true if the emoji service is already running on this device
     */
    public static boolean isEmojiServiceRunning(Context context) {
        return isServiceRunning(context, EmojiService.class);
    }

    /**
     * Matches on the fully qualified class name; Integer.MAX_VALUE asks for every running service,
     * not a truncated list.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is enabled boolean.
     *
     * @return the emoji enabled flag
     */
    public boolean isEnabled() {
        return enabled;
    }
}
