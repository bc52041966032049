/*
 * Runs floating overlays over other apps: a draggable bubble, a full-screen sticker keyboard and a
 * sticker send view, all added through one WindowManager. An AppLaunchDetector polled on the
 * service's Handler reports the foreground app. Its reports show or hide the bubble and set
 * targetPackage. Tapping the bubble slides the keyboard in. Keyboard callbacks hide the bubble
 * while it is open and restore it afterwards. Picking a sticker either shares it to targetPackage
 * through a background task or opens the send view when there is no target. onCreate must call
 * addBubbleView before the other add methods, since it assigns windowManager.
 */
package com.zenretia.carebears.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenretia.carebears.R;
import com.zenretia.carebears.imageloading.BackgroundImageTask;
import com.zenretia.carebears.imageloading.ParseConfigTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.imagepacks.ImageHistory;
import com.zenretia.carebears.main.service.detection.AppLaunchDetector;
import com.zenretia.carebears.util.AnalyticsTracker;
import com.zenretia.carebears.util.AppActions;
import com.zenretia.carebears.util.DeviceInfo;
import com.zenretia.carebears.util.IntentHelper;
import com.zenretia.carebears.util.UpdateChecker;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.model.Sticker;
import com.zenretia.carebears.ui.views.KeyboardView;
import com.zenretia.carebears.ui.views.SendStickerView;
import com.parse.ParseConfig;

import java.io.File;

/**
 * Emoji service to handle chat head bubble, keyboard display and hide.
 */
public class EmojiService extends Service implements com.a.a.a.c, KeyboardView.KeyboardCallback {

    /**
     * Assigned in addBubbleView and then used by addKeyboardView, addStickerView, the drag handler
     * and onDestroy.
     */
    private WindowManager windowManager;
    /**
     * Starts hidden; the launch listener, the keyboard callbacks and a()/b() toggle its
     * visibility.
     */
    private ImageView bubbleView;
    private GestureDetector gestureDetector;
    private KeyboardView keyboardView;
    /**
     * Created with the service on the main thread, so the detector's polling and the view updates
     * it triggers run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Records the path of each sticker shared to a target app.
     */
    private ImageHistory imageHistory;
    /**
     * The app in front, set by the polling listener; null after onLaunchEnded. An empty string
     * still counts and makes picks share instead of opening the send view.
     */
    private String targetPackage;
    private SendStickerView stickerView;
    private com.a.a.a.a_2 reportHandle;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and stopped, never bound, so binding clients get no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any view is added; onDestroy calls its a() as the last step.
        reportHandle = com.a.a.a.b(getApplication()).a(this);
        imageHistory = new ImageHistory(this);
        // Must run first: it creates windowManager, which the next two calls use to add their
        // views.
        addBubbleView();
        addKeyboardView();
        addStickerView();

        // Schedule polling task.
        handler.post(new AppLaunchDetector(this, handler, new AppLaunchDetector.AppLaunchListener() {
            @Override
            public void onLaunchStarted(String packageName) {
                // If there is no package and the app is enabled, hide the bubble view.
                if(TextUtils.isEmpty(packageName) && CareBearApplication.getInstance().isEnabled()) {
                    // Example: packageName "" with the app enabled gives GONE; "" with it
                    // disabled, or any non-empty package, gives VISIBLE.
                    bubbleView.setVisibility(View.GONE);
                } else {
                    bubbleView.setVisibility(View.VISIBLE);
                }
                // Any reported package closes the keyboard and becomes the target for sharing.
                keyboardView.setVisibility(View.GONE);
                targetPackage = packageName;
            }

            @Override
            public void onLaunchEnded() {
                // The detector reports that the launch ended, so both overlays leave the screen.
                bubbleView.setVisibility(View.GONE);
                keyboardView.setVisibility(View.GONE);
                // A null target sends the next pick to the send view instead of sharing.
                targetPackage = null;
            }
        }));
    }

    @Override
    public void onDestroy() {
        // A view whose window could not be added (no overlay permission) has none to remove.
        for (View view : new View[] {bubbleView, stickerView}) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                // A failure is only printed, so the loop still tries to remove the next view.
                e.printStackTrace();
            }
        }

        // isAttachedToWindow exists only from KitKat on, so the keyboard is removed only on those
        // versions and only if it was added.
        if (DeviceInfo.isKitKatOrAbove() && keyboardView.isAttachedToWindow()) {
            try {
                windowManager.removeView(keyboardView);
            } catch (Exception e) {
                // If removing the keyboard fails, the bubble is hidden so it does not stay on
                // screen.
                bubbleView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        if(keyboardView != null) {
            // Clearing the callback stops a keyboard that outlives the service from calling back
            // into it.
            keyboardView.setKeyboardCallback(null);
        }
        super.onDestroy();
        reportHandle.a();
    }

    private void addBubbleView() {
        bubbleView = new ImageView(this);
        bubbleView.setImageResource(R.mipmap.ic_launcher);
        bubbleView.setVisibility(View.GONE);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams bubbleLayoutParams;

        // From Oreo on, apps must use TYPE_APPLICATION_OVERLAY for overlays; older versions use
        // TYPE_PHONE. The 65x56 dp size becomes 130x112 px at density 2.0. FLAG_NOT_FOCUSABLE
        // leaves key input with the app underneath.
        if (DeviceInfo.isOreoOrAbove()) {
            bubbleLayoutParams = new WindowManager.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            bubbleLayoutParams = new WindowManager.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()),
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // With CENTER_HORIZONTAL, x is an offset from the horizontal centre, so x = 0 keeps the
        // bubble centred until it is dragged.
        bubbleLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        bubbleLayoutParams.y = 50; // Offset 50 px from the top.

        gestureDetector = new GestureDetector(this, new TapListener());

        // If addView throws, for example without overlay permission, the bubble has no window and
        // gets no touch listener.
        try {
            windowManager.addView(bubbleView, bubbleLayoutParams);
            bubbleView.setOnTouchListener(new View.OnTouchListener() {

                private int startX;
                private int startY;
                private float touchX;
                private float touchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector sees each event first; a confirmed tap is consumed here and is
                    // never treated as part of a drag.
                    if (gestureDetector.onTouchEvent(event)) {
                        return true;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Stores the window position and the raw finger position at touch-down
                            // as the base for the drag deltas.
                            startX = bubbleLayoutParams.x;
                            startY = bubbleLayoutParams.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The new position is the start plus the finger's travel: start
                            // (0,50), down at (300,400) and move to (320,380) give (20,30).
                            bubbleLayoutParams.x = startX + (int) (event.getRawX() - touchX);
                            bubbleLayoutParams.y = startY + (int) (event.getRawY() - touchY);
                            windowManager.updateViewLayout(v, bubbleLayoutParams);
                            break;
                    }

                    // The handler returns false so the event stays unconsumed and the detector
                    // keeps receiving the rest of the gesture.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a() {
        if(DeviceInfo.isOverlaySupported()) {
            bubbleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void b() {
        if(DeviceInfo.isOverlaySupported()) {
            bubbleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShown() {
        bubbleView.setVisibility(View.GONE);
        // Track keyboard opened.
        AnalyticsTracker.trackKeyboardOpened(getApplicationContext());
        // Check for user upgrade every time the keyboard is shown.
        checkForUpdates();
    }

    @Override
    public void onHidden() {
        // Always shows the bubble when the keyboard closes, whatever the detector last reported
        // about the foreground app.
        bubbleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyTagSelected(String filePath) {
        // A target package means share to that app; without one the sticker opens in the send view,
        // and only where overlays are supported.
        if (targetPackage != null) {
            final File file = new File(filePath);
            if (file.exists()) {
                // Record usage.
                imageHistory.recordUsage(filePath);

                // Share sticker.
                BackgroundImageTask backgroundImageTask = new BackgroundImageTask(filePath, targetPackage, new ResultListener<Sticker>() {
                    @Override
                    public void onSuccess(@NonNull Sticker result) {
                        // targetPackage is read when the task finishes, so it may name a newer
                        // app than when the sticker was picked.
                        IntentHelper.shareSticker(EmojiService.this, result, targetPackage);
                    }

                    @Override
                    public void onError(LoadError error) {
                        Toast.makeText(EmojiService.this, getString(R.string.share_sticker_error), Toast.LENGTH_LONG).show();
                    }
                });
                // The task runs in the background; only its listener shares the sticker or shows
                // the error toast.
                backgroundImageTask.execute();
            } else {
                // A missing file is only logged; the user sees no message, and the keyboard still
                // hides below.
                Log.e("", "File does not exist!");
            }
        } else {
            if(DeviceInfo.isOverlaySupported()) {
                // The path is set before the view is made visible, so it never shows an empty
                // sticker.
                stickerView.setImagePath(filePath);
                stickerView.setVisibility(View.VISIBLE);
            }
        }
        // Runs in every branch, so the keyboard closes after each pick, even when nothing is
        // shared.
        keyboardView.hide();
    }

    /**
     * Full-screen window with no flags, so unlike the bubble it is focusable and takes touches
     * across the whole screen.
     */
    private void addKeyboardView() {
        final WindowManager.LayoutParams layoutParams;

        if (DeviceInfo.isOreoOrAbove()) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    0,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    0,
                    PixelFormat.TRANSLUCENT);
        }
        // Built with the application context rather than the service, and kept hidden until
        // TapListener slides it in.
        keyboardView = new KeyboardView(this.getApplicationContext());
        keyboardView.setKeyboardCallback(this);
        keyboardView.setVisibility(View.GONE);

        try {
            windowManager.addView(keyboardView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the same full-screen overlay for the send view, which onKeyTagSelected fills with a
     * path and shows when no target app is known.
     */
    private void addStickerView() {
        final WindowManager.LayoutParams layoutParams;

        if (DeviceInfo.isOreoOrAbove()) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    0,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    0,
                    PixelFormat.TRANSLUCENT);
        }
        stickerView = new SendStickerView(this);
        stickerView.setVisibility(View.GONE);

        try {
            windowManager.addView(stickerView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check for app updates.
     */
    private void checkForUpdates() {
        // Fetches the Parse config in the background; if UpdateChecker finds an update is
        // required, shows the config's androidUpdateMessage. Fetch errors are dropped silently.
        new ParseConfigTask(new ResultListener<ParseConfig>() {
            @Override
            public void onSuccess(@NonNull ParseConfig result) {
                if (UpdateChecker.isUpdateRequired(getApplicationContext(), result)) {
                    AppActions.showUpdateMessage(getApplicationContext(), result.getString("androidUpdateMessage"));
                }
            }

            @Override
            public void onError(LoadError error) {
                // Do nothing.
            }
        }).execute();
    }

    /**
     * Opens the keyboard on a confirmed single tap (one that is not part of a double tap) on the
     * bubble.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // The keyboard slides in only while it is GONE, so tapping the bubble while the
            // keyboard is open does nothing.
            if (keyboardView != null && keyboardView.getVisibility() == View.GONE) {
                keyboardView.slideIn();
            }
            // Returning true makes the bubble's touch listener treat the tap as consumed and skip
            // the drag handling.
            return true;
        }
    }
}
