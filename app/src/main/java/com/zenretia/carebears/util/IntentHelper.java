/*
 * Builds and starts the intents the app uses to move between its screens, open its store page,
 * take or pick photos and share stickers. Files leave the app only as content URIs from
 * StreamProvider under one authority, with read or write permission granted on the intent.
 */
package com.zenretia.carebears.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.commonsware.cwac.provider.StreamProvider;
import com.zenretia.carebears.model.Sticker;
import com.zenretia.carebears.ui.activities.SettingsActivity;
import com.zenretia.carebears.ui.activities.StoreActivity;
import com.zenretia.carebears.ui.activities.TutorialActivity;

import java.io.File;

public class IntentHelper {

    /**
     * Used for both sticker sharing and camera output, so both kinds of URI go through the same
     * provider.
     */
    private static final String AUTHORITY = "com.zenretia.carebears.fileprovider";

    /**
     * Sends the sticker's file to pkg, or to any app that takes it when pkg is empty, and records
     * the usage.
     */
    public static void shareSticker(Context context, Sticker sticker, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, StreamProvider.getUriForFile(AUTHORITY, sticker.getFile()));
        // The MIME type comes from the file name alone; for example, "heart.GIF" gives image/gif,
        // and any other extension gives image/png.
        boolean gif = ExtensionUtils.getExtension(sticker.getFile().getName()).equalsIgnoreCase("gif");
        intent.setType(gif ? "image/gif" : "image/png");
        // The read grant lets the receiver open the content URI. NEW_TASK is required when the
        // context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or empty pkg leaves the intent open, so the system chooses among all matching
        // apps.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        // startActivity throws ActivityNotFoundException when no app, or not pkg, handles the
        // intent, and the usage is then never recorded.
        context.startActivity(intent);
        AnalyticsTracker.trackStickerUsage(context, sticker, pkg);
    }

    /**
     * NEW_TASK, since the keyboard opens the store from the service.
     */
    public static void openStore(Context context) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the same screen as openStore, but from an activity, so no new task flag is needed.
     */
    public static void openAppStore(Activity activity) {
        activity.startActivity(new Intent(activity, StoreActivity.class));
    }

    public static void openMainScreen(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialActivity.class));
    }

    /**
     * The app's own Play Store page, for result 123.
     */
    public static void openUpdatePage(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        // Needs an app that handles market: URIs; without one, startActivityForResult throws.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 123);
    }

    public static Intent createCameraIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo into file through this content URI, which the write grant
        // allows.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, StreamProvider.getUriForFile(AUTHORITY, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image type; the picked item comes back as the result's data URI.
        intent.setType("image/*");
        return intent;
    }

    /**
     * The result holding the photo is already set, so finishing hands it to the caller.
     */
    public static void deliverPhoto(Activity activity, Uri photoUri) {
        activity.finish();
    }
}
