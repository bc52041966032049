/*
 * Lets the user take a new photo or pick one from the gallery, then hands its Uri back. Button
 * clicks show a waiting dialog, set awaitingResult and launch the camera (request 101) or gallery
 * (request 102). onResume keeps the dialog up while a result is pending. onActivityResult clears
 * the flag, resolves a Uri for the chosen source, sets it as this activity's result and passes it
 * to IntentHelper.deliverPhoto. The camera button is hidden on devices without a camera feature.
 */
package com.zenretia.carebears.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zenretia.carebears.R;
import com.zenretia.carebears.ui.activities.abs.AbsActionBarActivity;
import com.zenretia.carebears.util.ExtensionUtils;
import com.zenretia.carebears.util.IntentHelper;
import com.commonsware.cwac.provider.StreamProvider;

import java.io.File;

/**
 * Photo picking screen (take new or pick from gallery).
 */
public class TakePhotoActivity extends AbsActionBarActivity implements View.OnClickListener {

    /**
     * Lets onResume tell a return from the camera or gallery apart from a normal resume;
     * onActivityResult clears it, and Android delivers that result before onResume.
     */
    private boolean awaitingResult = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take_photo);

        findViewById(R.id.button_photo_camera).setOnClickListener(this);
        findViewById(R.id.button_photo_gallery).setOnClickListener(this);
        findViewById(R.id.button_photo_close).setOnClickListener(this);

        PackageManager pm = getPackageManager();
        boolean camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!camera) {
            findViewById(R.id.button_photo_camera).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_photo_camera) {
            widgetDialog.show();
            awaitingResult = true;
            launchCamera();
        } else if (view.getId() == R.id.button_photo_gallery) {
            widgetDialog.show();
            awaitingResult = true;
            launchGallery();
        } else if (view.getId() == R.id.button_photo_close) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingResult) {
            widgetDialog.show();
        } else {
            hideDialog(widgetDialog);
        }
    }

    private void launchCamera() {
        startActivityForResult(IntentHelper.createCameraIntent(tempPhotoFile()), 101);
    }

    private void launchGallery() {
        startActivityForResult(IntentHelper.createGalleryIntent(), 102);
    }

    /**
     * Camera output and its fallbacks always use this same cache file name, so each capture
     * overwrites the previous one.
     */
    private File tempPhotoFile() {
        return ExtensionUtils.createTempFile(this, "photo_temp_cache.jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideDialog(widgetDialog);

        awaitingResult = false;

        // A cancelled or failed pick only hides the dialog; no result is set and nothing is
        // delivered.
        if (resultCode != RESULT_OK) return;

        Uri photoUri = null;
        switch (requestCode) {
            case 101:
                // The camera was told to write into the temp file, so the provider Uri for that
                // file is tried first.
                photoUri = StreamProvider.getUriForFile("com.zenretia.carebears.fileprovider", tempPhotoFile());
                if (photoUri == null) {
                    // If no provider Uri is available, the bitmap in the "data" extra is saved
                    // into the temp file. If that is also absent, the plain file Uri of the temp
                    // file is used.
                    if (data.getExtras() != null && data.getExtras().get("data") != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        if (bitmap != null) {
                            File file = ExtensionUtils.saveBitmap(this, bitmap, tempPhotoFile());
                            photoUri = Uri.fromFile(file);
                        }
                    }
                }
                if (photoUri == null) {
                    photoUri = Uri.fromFile(tempPhotoFile());
                }
                break;
            case 102:
                if (data != null) {
                    photoUri = data.getData();
                }
                break;
        }

        // For an unhandled request code photoUri stays null, and that null is still set as the
        // result and delivered.
        Intent takeIntent = new Intent();
        takeIntent.setData(photoUri);

        setResult(RESULT_OK, takeIntent);
        IntentHelper.deliverPhoto(this, photoUri);
    }
}
