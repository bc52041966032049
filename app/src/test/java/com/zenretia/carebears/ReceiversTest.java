/*
 * Sends broadcasts to the app and checks its receivers. A boot broadcast restarts the bubble
 * service only when the enabled flag is set. A Parse push posts a notification whose tap intent
 * depends on the push's action field. The push helper idles the main looper so the receiver runs,
 * then reads notification 0 back along with the intent saved in its content PendingIntent.
 */
package com.zenretia.carebears;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenretia.carebears.main.service.EmojiService;
import com.zenretia.carebears.ui.activities.SettingsActivity;
import com.zenretia.carebears.ui.activities.StoreActivity;
import com.zenretia.carebears.util.AppPrefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends AppTestBase {

    @Test
    public void bootBringsBackTheBubbleServiceOnlyWhenEnabled() {
        AppPrefs.setEmojiServiceEnabled(app, false);
        // With the flag off nothing may start; the same broadcast is then repeated with the flag
        // on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        AppPrefs.setEmojiServiceEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmojiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private Intent push(String data) {
        // The payload travels as JSON text in the "com.parse.Data" extra. Setting the package
        // keeps the broadcast within this app.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
        // Always reads id 0, so the helper only works while each push posts under that id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushPostsANotificationThatOpensByItsAction() {
        Intent newPack = push("{\"action\":\"NEW_PACK\",\"alert\":\"A new pack!\",\"productIdGoogle\":\"" + RAINBOW + "\"}");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("A new pack!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(StoreActivity.class.getName(), newPack.getComponent().getClassName());
        // The pack id arrives under the JSON key productIdGoogle but reaches the store under the
        // extra productIDGoogle, spelled with a capital ID.
        assertEquals(RAINBOW, newPack.getStringExtra("productIDGoogle"));
        // A NEW_PACK push is expected to clear the push-pack flag.
        assertFalse(AppPrefs.isPushPackEnabled(app));
        // A second NEW_PACK push replaces the notification and opens its own pack.
        assertEquals(HEARTS, push("{\"action\":\"NEW_PACK\",\"alert\":\"Hearts\",\"productIdGoogle\":\"" + HEARTS + "\"}").getStringExtra("productIDGoogle"));

        assertEquals(StoreActivity.class.getName(), push("{\"action\":\"OPEN_STORE\",\"alert\":\"Shop\"}").getComponent().getClassName());
        // A push with no action falls back to opening settings.
        assertEquals(SettingsActivity.class.getName(), push("{\"alert\":\"Hello\"}").getComponent().getClassName());
    }
}
