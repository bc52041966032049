/*
 * Turns incoming Parse pushes into status-bar notifications. onPushReceive reads the push JSON
 * from the intent and parses it with Gson into a PushModel. It then hands the model to
 * showNotification, which picks the activity a tap opens from the push's action and posts the
 * notification. It records an app-open with Parse only when a notification was shown.
 * showNotification is static, so other code can post a notification from a PushModel without a
 * received intent.
 */
package com.zenretia.carebears.main.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenretia.carebears.R;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.model.PushModel;
import com.zenretia.carebears.ui.activities.SettingsActivity;
import com.zenretia.carebears.ui.activities.StoreActivity;
import com.google.gson.Gson;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

/**
 * Parse pushes broadcast receiver.
 */
public class ParsePushesBroadcastReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {

        // Get push data.

        String jsonData = intent.getStringExtra(KEY_PUSH_DATA);

        // The raw payload is logged before any check, so empty or malformed pushes still show up
        // in the log.
        LogUtils.logErrorMessage(getClass(), "Push received: " + jsonData);

        // A missing or empty payload ends here with no notification. Gson throws on malformed
        // JSON, so such a payload aborts the receive.
        if (!TextUtils.isEmpty(jsonData)) {

            // Parse data and show pushes
            PushModel pushData = new Gson().fromJson(jsonData, PushModel.class);
            // Gson returns null for a payload that is just the JSON literal null, which is
            // skipped.
            if (pushData != null) {
                showNotification(context, pushData);

                ParseAnalytics.trackAppOpenedInBackground(intent);
            }

        }

    }

    /**
     * Show notification in status bar.
     *
     * @param context a {@link android.content.Context}
     * @param model   a push model to display
     */
    public static void showNotification(Context context, PushModel model) {

        // The notification title is the app name and the text is the push's alert; auto-cancel
        // removes it once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_black)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(model.getAlert())
                .setAutoCancel(true);

        Intent targetIntent = new Intent();
        // The intent is started from a receiver context rather than an activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A push with no action, or an action not listed below, opens SettingsActivity.
        if (model.getAction() == null) {
            targetIntent.setClass(context, SettingsActivity.class);
        } else {

            switch (model.getAction()) {
                case NEW_PACK:
                    targetIntent.setClass(context, StoreActivity.class);
                    // The Google product id travels under the extra key productIDGoogle, so
                    // StoreActivity can tell which pack the push is about.
                    targetIntent.putExtra("productIDGoogle", model.getProductIdGoogle());
                    // Only a NEW_PACK push clears this preference, and it does so when the
                    // notification is posted, not when it is tapped.
                    AppPrefs.setPushPackEnabled(context, false);
                    break;

                case OPEN_STORE:
                    targetIntent.setClass(context, StoreActivity.class);
                    break;

                default:
                    targetIntent.setClass(context, SettingsActivity.class);
                    break;
            }
        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives it
        // this push's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push uses notification id 0, so a newer push replaces the one already in the
        // status bar instead of adding a second.
        notificationManager.notify(0, builder.build());

    }

}
