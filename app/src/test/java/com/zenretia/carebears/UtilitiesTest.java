/*
 * Tests the app's small helpers on real data: BitmapSaver's private and gallery saves, FontCache's
 * four fonts, VideoPlayerHelper's looping player and how it replaces one, UriPathHelper's file Uri
 * handling and BitmapLoader's EXIF rotation. Bitmaps are really encoded and decoded, so the checks
 * compare pixel sizes after a round trip through a file.
 */
package com.zenretia.carebears;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.zenretia.carebears.imageloading.BitmapLoader;
import com.zenretia.carebears.imageloading.BitmapSaver;
import com.zenretia.carebears.main.FontCache;
import com.zenretia.carebears.util.UriPathHelper;
import com.zenretia.carebears.util.VideoPlayerHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Robolectric encode and decode bitmaps for real, which the width checks and
 * the JPEG with EXIF data depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest extends AppTestBase {

    @Test
    public void aBitmapIsSavedPrivatelyOrToTheGallery() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // With false and null, the image goes to the app's private imageDir; decoding it back at
        // width 30 shows the pixels were written.
        String path = new BitmapSaver(bitmap, false, null).saveImage();
        assertTrue(path.startsWith(app.getDir("imageDir", 0).getPath()));
        assertEquals(30, BitmapFactory.decodeFile(path).getWidth());

        new BitmapSaver(bitmap, true, null).saveImage();
        // Index 0 must be the gallery save's insert, so the private save above is expected to add
        // none.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
    }

    @Test
    public void fontsLoadFromTheAssets() {
        // Fonts are fetched by index, from 0 to 3.
        for (int i = 0; i < 4; i++) {
            assertNotNull(FontCache.getInstance().getFont(i));
        }
    }

    @Test
    public void aVideoLoopsOnATexture() {
        Uri video = Uri.parse("file:///sdcard/intro.mp4");
        // Registers the Uri with a 1000 ms duration and no preparation delay; ShadowMediaPlayer
        // fails a source it has no info for, which the none.mp4 call below relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer first = VideoPlayerHelper.playLooping(app, null, new SurfaceTexture(0), video);
        // Runs the queued main-looper work, so preparation completes and playback starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isLooping());
        assertTrue(first.isPlaying());

        // A new video takes the earlier one's place; one that can't be played gives no player.
        MediaPlayer second = VideoPlayerHelper.playLooping(app, first, new SurfaceTexture(0), video);
        // Passing the first player in makes the helper release it, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // With no media info, the new source can't be played: the helper returns null but still
        // releases the previous player.
        assertNull(VideoPlayerHelper.playLooping(app, second, new SurfaceTexture(0), Uri.parse("file:///sdcard/none.mp4")));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void aFileUriGivesItsPathAndALocalPhotoIsTurnedUpright() throws Exception {
        assertEquals("/sdcard/DCIM/a.jpg", UriPathHelper.getPathFromUri(app, Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
        assertTrue(UriPathHelper.isLocalPath("/sdcard/DCIM/a.jpg"));

        File photo = new File(app.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Marks the 30x20 JPEG as rotated 90 degrees, so a loader that honours the tag gives a
        // 20x30 bitmap, whose width is 20.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(20, new BitmapLoader(photo.getPath(), null).loadBitmap().getWidth());
    }
}
