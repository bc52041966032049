/*
 * Checks that the tracker sends one event for each call, in call order, each carrying its action
 * name and the country. Where the call supplies them, the category, the label and a custom
 * dimension are checked as well.
 */
package com.zenretia.carebears;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenretia.carebears.model.Sticker;
import com.zenretia.carebears.util.AnalyticsTracker;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class AnalyticsTest extends AppTestBase {

    @Test
    public void eventsGoThroughTheTrackerEachWithTheCountry() throws Exception {
        // Hits already sent before this test are recorded, so only the hits this test causes are
        // compared.
        List<Map<String, String>> earlier = GoogleAnalytics.getInstance(app).getSentHits();
        AnalyticsTracker.trackKeyboardOpened(app);
        // Waits until the first hit has actually been sent before triggering the rest.
        waitUntil(() -> GoogleAnalytics.getInstance(app).getSentHits().size() > earlier.size());
        AnalyticsTracker.trackStoreView(app);
        AnalyticsTracker.trackStorePackView(app, RAINBOW);
        AnalyticsTracker.trackFreeDownload(app, HEARTS);
        AnalyticsTracker.trackPackPurchase(app, RAINBOW);
        AnalyticsTracker.trackStickerUsage(app, new Sticker("free", "free", new File("/stickers/free_heart.png")), "com.example.chat");

        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getSentHits();
        // Drops the earlier hits; for example, 2 before and 8 after leaves the 6 being checked.
        hits = hits.subList(earlier.size(), hits.size());
        String[] actions = {"keyboardOpened", "storeView", "storePackView", "androidFreeDownload", "androidPackPurchase", "stickerUsage"};
        assertEquals(actions.length, hits.size());
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], hits.get(i).get("&ea"));
            assertEquals("US", hits.get(i).get("Country"));
        }
        // The pack view event's category is the pack's SKU.
        assertEquals(RAINBOW, hits.get(2).get("&ec"));
        Map<String, String> usage = hits.get(5);
        assertEquals("free", usage.get("&ec"));
        assertEquals("free_heart.png", usage.get("&el"));
        // Custom dimension 4 carries the package the sticker was shared to.
        assertEquals("com.example.chat", usage.get("&cd4"));
    }
}
