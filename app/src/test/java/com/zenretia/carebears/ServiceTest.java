/*
 * Starts the floating bubble service against a cached config and one share target, then works its
 * three overlay windows the way a user would. The tests drag and tap the bubble, browse the
 * sticker keyboard, size and share a sticker from the send view, and stop the service. Setup waits
 * for the bubble to show and for the bundled free heart to be copied, since both happen after
 * create() returns. State is reached through the window list, view ids and the service's
 * targetPackage field.
 */
package com.zenretia.carebears;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenretia.carebears.imagepacks.ImageHistory;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.imagepacks.StickerStorage;
import com.zenretia.carebears.main.service.EmojiService;
import com.zenretia.carebears.ui.activities.StoreActivity;
import com.zenretia.carebears.ui.activities.TutorialActivity;
import com.zenretia.carebears.ui.views.KeyboardView;
import com.zenretia.carebears.ui.views.SendStickerView;
import com.zenretia.carebears.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest extends AppTestBase {

    private EmojiService service;
    private View bubble;
    private KeyboardView keyboard;
    private SendStickerView sendView;
    private String heart;

    @Before
    public void startService() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        addShareTarget("com.example.chat");
        Map<String, Object> config = new HashMap<>();
        // The minimum version of 2 makes the keyboard show the update message, and keyboardText
        // feeds the ticker.
        config.put("packsOrder", Arrays.asList("limitedtime", "featured", "new", "other"));
        config.put("keyboardText", "Fresh stickers today");
        config.put("androidMinVersion", "2");
        config.put("androidUpdateMessage", "Please update");
        cacheConfig(config);

        service = Robolectric.buildService(EmojiService.class).create().get();
        // The service adds its windows in the order bubble, keyboard, send view; the casts below
        // depend on that order.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        bubble = views.get(0);
        keyboard = (KeyboardView) views.get(1);
        sendView = (SendStickerView) views.get(2);
        heart = ImagePackManager.getBaseDir(app) + ImagePackManager.FREE_IMAGES_DIR + "/free_heart.png";
        waitUntil(() -> bubble.getVisibility() == View.VISIBLE && new File(heart).isFile());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the same down time and event time, with no meta state.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theBubbleIsDraggedHiddenWhileTheAppIsInFrontAndATapOpensTheKeyboard() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 140, 160);
        touch(MotionEvent.ACTION_UP, 140, 160);
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // After 40 across and 60 down of finger travel, the window is expected at x 40, y 110.
        assertEquals(40, position.x);
        assertEquals(110, position.y);

        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
        // The bubble hides while one of the app's own activities is in front and returns once that
        // activity stops.
        assertEquals(View.GONE, bubble.getVisibility());
        tutorial.pause().stop();
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // A down and an up at one spot with no move counts as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        waitUntil(() -> keyboard.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void theKeyboardShowsPacksTickerAndStoreAndBackHidesIt() throws Exception {
        // Naming "free" as the latest bought group makes slideIn toast the new-purchase message.
        AppPrefs.setLatestBoughtGroupId(app, "free");
        keyboard.slideIn();

        assertEquals(app.getString(R.string.message_new_bought), ShadowToast.getTextOfLatestToast());
        RecyclerView packs = keyboard.findViewById(R.id.packs_recycler_view);
        // Only the free group exists, so there is one pack tab, showing three images.
        assertEquals(1, packs.getAdapter().getItemCount());
        RecyclerView images = keyboard.findViewById(R.id.images_recycler_view);
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals("Fresh stickers today", ((TextView) keyboard.findViewById(R.id.ticker_tape_text_view)).getText().toString());
        // The update toast comes after the purchase toast, so the test waits for it.
        waitUntil(() -> "Please update".equals(ShadowToast.getTextOfLatestToast()));

        keyboard.findViewById(R.id.favorites_image_button).performClick();
        assertEquals(0, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.empty_view).getVisibility());

        keyboard.findViewById(R.id.store_image_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // Started from a service context, the store intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        keyboard.slideIn();
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> keyboard.getVisibility() == View.GONE && bubble.getVisibility() == View.VISIBLE);
    }

    private Intent sharedIntent() throws Exception {
        // Sharing finishes in the background, so this waits for the intent and then takes it off
        // the queue.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private int cornerOf(Intent share) {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenretia.carebears.fileprovider", uri.getAuthority());
        // The URI's last segment names the file in the external cache dir. Pixel 0,0 shows what
        // fills the sticker's corner.
        File file = new File(app.getExternalCacheDir(), uri.getLastPathSegment());
        return BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0);
    }

    @Test
    public void aStickerPickedWithAnAppInFrontIsSharedToItOnWhite() throws Exception {
        ReflectionHelpers.setField(service, "targetPackage", "com.example.chat");
        service.onKeyTagSelected(heart);
        Intent share = sharedIntent();

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.chat", share.getPackage());
        assertEquals("image/png", share.getType());
        // Shared to this target, the corner is white, and the sticker becomes the newest history
        // entry.
        assertEquals(Color.WHITE, cornerOf(share));
        assertEquals(heart, new ImageHistory(app).getHistoryPaths().get(0));

        ReflectionHelpers.setField(service, "targetPackage", "com.facebook.orca");
        service.onKeyTagSelected(heart);
        // For the second target package the corner stays transparent.
        assertEquals(Color.TRANSPARENT, cornerOf(sharedIntent()));
    }

    @Test
    public void theSendViewSizesTheStickerRemembersItAndSendsIt() throws Exception {
        service.onKeyTagSelected(heart);
        assertEquals(View.VISIBLE, sendView.getVisibility());
        SeekBar size = sendView.findViewById(R.id.seekBar);
        assertEquals(100, size.getProgress());
        assertEquals("Get more from Free stickers in the shop", ((TextView) sendView.findViewById(R.id.label_get_more)).getText().toString());

        StickerStorage sizes = new StickerStorage(app);
        // A sticker that has not been resized reads 1f, which matches the bar's 100.
        waitUntil(() -> sizes.getStickerValue("free", "free_heart.png") == 1f);
        size.setProgress(50);
        sendView.onStopTrackingTouch(size);
        // Progress 50 is stored as 0.65f, written asynchronously, hence the wait. Showing the
        // sticker again reads it back as 50.
        waitUntil(() -> sizes.getStickerValue("free", "free_heart.png") == 0.65f);
        sendView.setImagePath(heart);
        assertEquals(50, size.getProgress());

        RecyclerView apps = sendView.findViewById(R.id.app_icons_recycler_view);
        // The one share target added in setup is the only app icon.
        assertEquals(1, apps.getAdapter().getItemCount());
        waitUntil(() -> apps.getChildCount() > 0);
        apps.getChildAt(0).performClick();
        Intent share = sharedIntent();
        assertEquals("com.example.chat", share.getPackage());
        waitUntil(() -> sendView.getVisibility() == View.GONE);

        service.onKeyTagSelected(heart);
        sendView.findViewById(R.id.button_cancel).performClick();
        assertEquals(View.GONE, sendView.getVisibility());

        // A GIF shown after a scaled sticker is sent as itself.
        File gif = new File(new File(heart).getParent(), "wave.gif");
        // Only the six GIF signature bytes are written, with no image data after them.
        Files.write(gif.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a'});
        service.onKeyTagSelected(gif.getPath());
        // The icon row from the earlier share is reused without waiting.
        apps.getChildAt(0).performClick();
        assertEquals("image/gif", sharedIntent().getType());
    }

    @Test
    public void stoppingTheServiceRemovesItsWindows() {
        service.onDestroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }
}
