/*
 * Sends usage events to Google Analytics. Each public track method fills a map of event fields and
 * a pre-set event builder. sendEvent then adds the country, and sendHit copies the fields onto the
 * builder and sends it through the application's tracker. When the country is not yet known, the
 * hit waits on an asynchronous country lookup and goes out later from its callback, not during the
 * call.
 */
package com.zenretia.carebears.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenretia.carebears.data.imageloading.country.CountryCodeTask;
import com.zenretia.carebears.data.imageloading.country.CountryPrefs;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.model.Sticker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    public static void trackKeyboardOpened(Context c) {
        sendEvent(c, "keyboardOpened", new HashMap<String, String>(), new HitBuilders.EventBuilder()
                .setCategory("appUsage")
        );
    }

    public static void trackPhotoExtensionOpened(Context c) {
        LogUtils.logEmpty(AnalyticsTracker.class, "analytics: photo ext opened");
        Map<String, String> event = new HashMap<>();
        // The same value is set both as an event field and as the raw &cd3 builder parameter.
        event.put("photoExtensionOpened", "photoApp");
        sendEvent(c, "photoExtensionOpened", event, new HitBuilders.EventBuilder()
            .setCategory("appUsage")
                .set("&cd3", "photoApp")
        );
    }

    public static void trackStoreView(Context c) {
        sendEvent(c, "storeView", new HashMap<String, String>(), new HitBuilders.EventBuilder()
                .setCategory("appUsage")
        );
    }

    public static void trackFreeDownload(Context c, String productID) {
        Map<String, String> event = new HashMap<>();
        event.put("productIDGoogle", productID);
        sendEvent(c, "androidFreeDownload", event, new HitBuilders.EventBuilder()
                .setCategory(productID)
        );
    }

    public static void trackStorePackView(Context c, String productID) {
        Map<String, String> event = new HashMap<>();
        event.put("productIDGoogle", productID);
        sendEvent(c, "storePackView", event, new HitBuilders.EventBuilder()
                .setCategory(productID)
        );
    }

    public static void trackStickerUsage(Context context, Sticker sticker, String targetAppBundleId) {
        String filePath = sticker.getFile().getAbsolutePath();

        // The name is the text after the last slash, so /x/stickers/bear.png gives bear.png; a
        // path with no slash would be used whole, since lastIndexOf returns -1.
        if (TextUtils.isEmpty(filePath)) return;

        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        Map<String, String> event = new HashMap<>();
        event.put("brand", sticker.getName());
        event.put("filename", fileName);
        event.put("targetAppBundleID", targetAppBundleId);
        sendEvent(context, "stickerUsage", event, new HitBuilders.EventBuilder()
                .setCategory(sticker.getName())
                .setLabel(fileName)
                .set("&cd4", targetAppBundleId)
        );
    }

    /**
     * Same as the overload above, except the hit is tagged as coming from the photo app instead of
     * carrying a target app id.
     */
    public static void trackStickerUsage(Context context, Sticker sticker) {
        String filePath = sticker.getFile().getAbsolutePath();

        if (TextUtils.isEmpty(filePath)) return;

        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        Map<String, String> event = new HashMap<>();
        event.put("brand", sticker.getName());
        event.put("filename", fileName);
        event.put("extensionType", "photoApp");
        sendEvent(context, "stickerUsage", event, new HitBuilders.EventBuilder()
                .setCategory(sticker.getName())
                .setLabel(fileName)
                .set("&cd3", "photoApp")
        );
    }

    /**
     * Uses the stored country when it has been checked and is non-empty. Otherwise it starts a
     * lookup and sends from the callback, with NULL standing in for an empty result or an error,
     * so the hit goes out whether or not the lookup succeeds. The callback captures the event map
     * and builder and changes them later, so callers must not reuse them.
     */
    private static void sendEvent(final Context context, final String eventName, final Map<String, String> event, final HitBuilders.EventBuilder builder) {
        final String country = CountryPrefs.getCountry(context);
        if (!CountryPrefs.isCountryChecked(context) || TextUtils.isEmpty(country)) {
            CountryCodeTask task = new CountryCodeTask(new ResultListener<String>() {
                @Override
                public void onSuccess(@NonNull String result) {
                    String country = TextUtils.isEmpty(result)? "NULL": result;
                    event.put("Country", country);
                    sendHit(eventName, event, builder);
                }

                @Override
                public void onError(LoadError error) {
                    event.put("Country", "NULL");
                    sendHit(eventName, event, builder);
                }
            });
            task.execute();
        } else {
            event.put("Country", country);
            sendHit(eventName, event, builder);
        }
    }

    private static void sendHit(final String eventName, final Map<String, String> event, final HitBuilders.EventBuilder builder) {
        // The event name becomes the action. It is set here, after the caller has set the
        // category, label and dimensions; the event's fields, the country among them, go with it.
        builder.setAction(eventName);
        for (Map.Entry<String, String> field : event.entrySet()) {
            builder.set(field.getKey(), field.getValue());
        }
        Tracker t = CareBearApplication.getInstance().getTracker();
        t.send(builder.build());
    }

    /**
     * Turns on advertising-id collection for the shared tracker; it affects every later hit, not
     * just one event.
     */
    public static void enableAdvertisingId() {
        CareBearApplication.getInstance().getTracker().enableAdvertisingIdCollection(true);
    }

    /**
     * Uses the product id as the category, as the free-download and pack-view events do.
     */
    public static void trackPackPurchase(Context context, String productID) {
        Map<String, String> event = new HashMap<>();
        event.put("productIDGoogle", productID);
        sendEvent(context, "androidPackPurchase", event, new HitBuilders.EventBuilder()
                .setCategory(productID)
        );
    }
}
