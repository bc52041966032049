/*
 * Walks the app screen by screen. Each intent is resolved to its activity class, built through the
 * full lifecycle and given time to settle, then drawn to a PNG. It is then replaced by the next
 * intent that activity started, and the walk stops when an activity starts nothing.
 */
package com.zenretia.carebears;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: starts the launcher activity, runs the main looper as the device would,
 * follows every activity that gets started and saves a PNG of each screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // The device's Play Store knows the paid demo pack's price.
        UnpaidBillingService.addProduct("com.zenretia.carebears.rainbow", "Rainbow Friends", "$0.99");
        File screens = new File("target/screens");
        // mkdirs does nothing if the directory exists, and PNGs with the same names are
        // overwritten.
        screens.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 1; intent != null; step++) {
            // Every followed intent must name its component explicitly, because getComponent
            // returns null for an implicit one.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs up to 50 rounds of 200 ms looper time, 10 s in all, and stops early once the
            // activity starts another one.
            for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // The real sleep gives background threads time to post their results before the
                // next looper round.
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // The decor view's size comes from the layout pass in setup; createBitmap throws on a
            // zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Named by step and class; for example, step 2 with a class named A gives "2-A.png".
            File png = new File(screens, step + "-" + type.getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Activity " + type.getName() + " shown: " + png);
            // getNextStartedActivity consumes the intent, and a null result ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
