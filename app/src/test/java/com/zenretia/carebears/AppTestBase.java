/*
 * Shared setup for Robolectric tests. Before each test it binds the billing service intent to
 * UnpaidBillingService and creates the StreamProvider. After each test it clears every static that
 * would carry state into the next one. Subclasses also get helpers to register share targets, to
 * seed ConfigCache's file with a fresh config, and to wait on the main looper for background
 * results.
 */
package com.zenretia.carebears;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.vending.billing.UnpaidBillingService;
import com.commonsware.cwac.provider.StreamProvider;
import com.google.gson.Gson;
import com.parse.ParseTestHelper;
import com.zenretia.carebears.imagepacks.ConfigCache;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.model.CacheStamp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app in Robolectric against the local backend, with the billing stand-in as the Play Store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * SKU of a free pack, used for free download events.
     */
    protected static final String HEARTS = "com.zenretia.carebears.free.hearts";
    /**
     * SKU of a paid pack, used for pack views and purchases.
     */
    protected static final String RAINBOW = "com.zenretia.carebears.rainbow";

    protected CareBearApplication app;

    @Before
    public void setUpHost() {
        app = CareBearApplication.getInstance();
        // Robolectric serves the binder only to a bind whose intent equals this one, action and
        // package included.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", UnpaidBillingService.class.getName()),
                new UnpaidBillingService().onBind(bind));
        // Creates and attaches the provider, so the content URIs it hands out resolve inside the
        // test.
        Robolectric.buildContentProvider(StreamProvider.class).create();
    }

    @After
    public void resetStatics() throws Exception {
        // Resets Parse, the billing products, the cached config file, FileProvider's path cache
        // and ConfigCache's statics.
        ParseTestHelper.reset();
        UnpaidBillingService.reset();
        new File(configPath()).delete();
        // sCache holds path data built for this sandbox's directories; if it were left in place,
        // the next test would reuse it.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Both the instance and its cached config are cleared, so the next use starts without
        // either.
        setStatic(ConfigCache.class, "instance", null);
        setStatic(ConfigCache.class, "cachedConfig", null);
    }

    /**
     * An installed app with an activity that takes shared images.
     */
    protected void addShareTarget(String packageName) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = packageName + ".Share";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = packageName;
        // The label is the package name, so the adapter shows it as the app's name.
        target.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
    }

    /**
     * ConfigCache's file, fixed when the class is first loaded in this sandbox.
     */
    private static String configPath() throws Exception {
        // Read by reflection rather than hard-coded, because the value depends on the sandbox.
        Field field = ConfigCache.class.getDeclaredField("configPath");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Stores a config as ConfigCache keeps it, fresh, so that no fetch replaces it.
     */
    protected static void cacheConfig(Map<String, Object> params) throws Exception {
        // Stamped with the current time, so the config is brand new when it is read.
        CacheStamp stamp = new CacheStamp(ParseTestHelper.config(params), System.currentTimeMillis());
        FileWriter writer = new FileWriter(configPath());
        // Written as Gson JSON of the stamp, replacing any earlier file.
        writer.write(new Gson().toJson(stamp));
        writer.close();
    }

    /**
     * Runs the main looper, with time passing, until the condition holds: background tasks post
     * their results there.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A 20 s real-time limit. Each round advances the looper by 100 ms and then sleeps 20 ms
        // so background threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test instead of returning, so callers need no check of their own.
        fail("condition not met in time");
    }
}
