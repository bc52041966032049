/*
 * Tests TakePhotoActivity's two picture sources. Without the camera feature, the camera button is
 * gone, and a gallery pick's Uri comes back as the activity's own OK result before it finishes.
 * With a camera, the capture request carries an output Uri from the app's file provider.
 * ShadowActivity records every started-for-result intent instead of launching it, and the test
 * reads the intents back from there.
 */
package com.zenretia.carebears;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.zenretia.carebears.ui.activities.TakePhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TakePhotoTest extends AppTestBase {

    @Test
    public void withoutACameraTheGalleryPhotoGoesBackToTheCaller() {
        // Set before the activity is built, because the button's visibility is checked right after
        // setup.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        assertEquals(View.GONE, photo.findViewById(R.id.button_photo_camera).getVisibility());

        photo.findViewById(R.id.button_photo_gallery).performClick();
        // Takes the oldest intent recorded by startActivityForResult and removes it from the
        // shadow's queue.
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Feeds the pick back through onActivityResult, using the request code recorded for that
        // intent.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        assertEquals(picked, shadowOf(photo).getResultIntent().getData());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void theCameraWritesToAFileProviderUri() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        photo.findViewById(R.id.button_photo_camera).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content Uri under the app's file provider authority that points at
        // photo_temp_cache.jpg.
        assertEquals("com.zenretia.carebears.fileprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith("photo_temp_cache.jpg"));
    }
}
