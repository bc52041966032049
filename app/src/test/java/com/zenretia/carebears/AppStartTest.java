/*
 * Runs the application's onCreate again from a reset Parse state, with the update flag set and the
 * installation marked unsaved. It then checks that the flag is cleared and the share whitelist is
 * loaded, and that the installation carries the sender id. Finally it waits until the installation
 * lists the expected channel and is marked saved.
 */
package com.zenretia.carebears;

import com.parse.ParseInstallation;
import com.parse.ParseTestHelper;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.ShareUtils;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartSavesTheInstallationSubscribesAndClearsTheUpdateFlag() throws Exception {
        // Parse is torn down first, because onCreate initialises it again.
        ParseTestHelper.reset();
        AppPrefs.setNeedUpdate(app, true);
        AppPrefs.setParseInstallation(app, false);
        app.onCreate();

        assertFalse(AppPrefs.isNeedUpdate(app));
        assertTrue(ShareUtils.isWhitelistedPackage("com.facebook.orca"));
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        assertEquals(AppConfig.GCM_SENDER_ID, installation.getString("GCMSenderId"));
        // The subscription and the save finish in the background, so the condition is polled while
        // the main looper runs.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Object> channels = installation.getList("channels");
                return channels != null && channels.contains("") && AppPrefs.isParseInstallation(app);
            }
        });
    }
}
