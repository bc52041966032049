/*
 * Drives the splash screen and checks where it leads. With a working backend it copies assets,
 * checks the country, caches config and starts the store. With no config to be had it still starts
 * the store. With a cached config whose minimum version is above the app's, it shows an update
 * dialog instead. Each test runs the full activity lifecycle, then waits for the asynchronous
 * setup to start the next screen or show the dialog before asserting.
 */
package com.zenretia.carebears;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.parse.Parse;
import com.parse.ParseTestHelper;
import com.zenretia.carebears.data.imageloading.country.CountryPrefs;
import com.zenretia.carebears.imagepacks.ConfigCache;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.ui.activities.SplashActivity;
import com.zenretia.carebears.ui.activities.StoreActivity;
import com.zenretia.carebears.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchScreenTest extends AppTestBase {

    @Test
    public void setsUpTheStoreAndConfigThenGoesOnToTheStore() throws Exception {
        // Threads alive before the splash starts are recorded so that the final check looks only
        // at threads the setup itself created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Setup finishes off the main thread, so the test waits for it. Peeking leaves the intent
        // in place for the next line to take.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(StoreActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppPrefs.isAssetsCopied(app));
        assertTrue(new File(ImagePackManager.getBaseDir(app) + ImagePackManager.FREE_IMAGES_DIR, "free_heart.png").isFile());
        assertTrue(CountryPrefs.isCountryChecked(app));
        // Passes only once a config whose packsOrder list holds "featured" sits in the cache.
        assertTrue(ConfigCache.getInstance().getCachedConfig().getConfig().getList("packsOrder").contains("featured"));
        // No worker of the setup tasks is left waiting for work without end.
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> !before.contains(thread.getKey())
                && Arrays.toString(thread.getValue()).contains("LinkedBlockingQueue.take")));
    }

    @Test
    public void withNoConfigToBeHadItStillGoesOnToTheStore() throws Exception {
        // Parse is started again with an application id for which no config can be fetched.
        ParseTestHelper.reset();
        Parse.initialize(new Parse.Configuration.Builder(app).enableLocalDataStore().applicationId("unknown")
                .server(app.getString(R.string.parse_server)).build());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(StoreActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aConfigDemandingANewerVersionShowsTheUpdateDialog() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("androidMinVersion", "2");
        config.put("androidUpdateMessage", "Please update");
        config.put("packsOrder", Collections.singletonList("new"));
        // The config is cached before the splash starts, so the version check sees a minimum of
        // "2" without any fetch.
        cacheConfig(config);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click posts work to the main looper, and idling runs that work before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing to update should open this package's market listing with request code 123 and
        // set the need-update flag, while the splash stays open.
        ShadowActivity.IntentForResult update = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Uri.parse("market://details?id=com.zenretia.carebears"), update.intent.getData());
        assertEquals(123, update.requestCode);
        assertTrue(AppPrefs.isNeedUpdate(app));
        assertFalse(splash.isFinishing());
    }
}
