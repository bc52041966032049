/*
 * Drives the settings screen. When overlays may be drawn, the bubble checkbox starts the service
 * and stores the flag; without that permission it asks for the permission and stays off. The other
 * controls store the save-photo flag and the sticker size, and the screen shows the version.
 */
package com.zenretia.carebears;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenretia.carebears.main.service.EmojiService;
import com.zenretia.carebears.ui.activities.SettingsActivity;
import com.zenretia.carebears.ui.activities.TutorialActivity;
import com.zenretia.carebears.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void togglesTheBubbleAndStoresTheFlagsAndStickerSize() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // With overlay permission granted, ticking the box starts the service at once.
        settings.findViewById(R.id.service_checkbox).performClick();
        assertEquals(EmojiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppPrefs.isEmojiServiceEnabled(app));
        settings.findViewById(R.id.save_checkbox).performClick();
        // One click turns save-photo off, so it starts on here.
        assertFalse(AppPrefs.isEmojiSavePhoto(app));

        EditText size = settings.findViewById(R.id.sticker_size_value);
        size.setText("42");
        assertEquals(42, AppPrefs.getStickerSize(app));
        // 101 is outside the allowed range, so the edit is rejected, the field clears and the
        // stored size stays 42.
        size.setText("101");
        assertEquals("", size.getText().toString());
        assertEquals(42, AppPrefs.getStickerSize(app));

        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.settings_version_app)).getText().toString());
        // Called with null, the click handler still opens the tutorial.
        settings.onClick(null);
        assertEquals(TutorialActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionTheBubbleAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox service = settings.findViewById(R.id.service_checkbox);
        service.performClick();

        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The permission is asked for with request code 204; the box stays unticked and no service
        // starts.
        assertEquals(204, request.requestCode);
        assertFalse(service.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
