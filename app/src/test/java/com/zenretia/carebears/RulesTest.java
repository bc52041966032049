/*
 * Each test drives one piece of app logic directly, without its screens, and pins the exact rule
 * with small hand-built inputs. These inputs are configs made through ParseTestHelper, zips built
 * in memory, a faked running-task list, a forced SDK level and a billing service holding one owned
 * purchase.
 */
package com.zenretia.carebears;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;

import com.android.vending.billing.UnpaidBillingService;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseTestHelper;
import com.zenretia.carebears.config.FreeImageSyncTask;
import com.zenretia.carebears.core.billing.BillingHelper;
import com.zenretia.carebears.core.billing.BillingResult;
import com.zenretia.carebears.core.billing.Inventory;
import com.zenretia.carebears.data.imageloading.store.PackListTask;
import com.zenretia.carebears.imagepacks.ImageHistory;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.main.service.detection.AppLaunchDetector;
import com.zenretia.carebears.model.ImageFile;
import com.zenretia.carebears.storage.ImageCache;
import com.zenretia.carebears.util.AppPrefs;
import com.zenretia.carebears.util.BitmapUtils;
import com.zenretia.carebears.util.NumberRangeFilter;
import com.zenretia.carebears.util.UpdateChecker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on.
 */
public class RulesTest extends AppTestBase {

    private static ParseConfig minVersion(String version) {
        return ParseTestHelper.config(Collections.<String, Object>singletonMap("androidMinVersion", version));
    }

    @Test
    public void updateIsRequiredOnlyForANewerNumericMinimumAndShownOnce() {
        // The app's version is below 2, so "2" requires an update and "1" does not. "2.x" does not
        // parse as a number and null means there is no config; both give false rather than an
        // error.
        assertTrue(UpdateChecker.isUpdateRequired(app, minVersion("2")));
        assertFalse(UpdateChecker.isUpdateRequired(app, minVersion("1")));
        assertFalse(UpdateChecker.isUpdateRequired(app, minVersion("2.x")));
        assertFalse(UpdateChecker.isUpdateRequired(app, null));
        AppPrefs.setNeedUpdate(app, true);
        // Once the need-update flag is stored, the prompt is not shown again even though the
        // version still requires an update.
        assertFalse(UpdateChecker.shouldShowUpdate(app, minVersion("2")));
    }

    @Test
    public void packsOrderListsOnlyTheNamedBucketsInItsOrder() throws Exception {
        cacheConfig(Collections.<String, Object>singletonMap("packsOrder", Arrays.asList("new", "featured")));
        List<String> names = new ArrayList<>();
        // Calling buildPackLists directly builds the lists on this thread from the cached config.
        for (ParseObject pack : new PackListTask(null).buildPackLists().getPacks()) {
            names.add(pack.getString("packName"));
        }
        // Only packs from the "new" and "featured" buckets appear, in the config's order; packs
        // from other buckets are left out.
        assertEquals(Arrays.asList("Rainbow Friends", "Happy Hearts"), names);
    }

    @Test
    public void historyOrdersByUseThenByRecency() throws Exception {
        ImageHistory history = new ImageHistory(app);
        history.recordUsage("/a.png");
        // The sleeps keep the first three timestamps apart so recency can break ties.
        Thread.sleep(5);
        history.recordUsage("/b.png");
        Thread.sleep(5);
        history.recordUsage("/c.png");
        history.recordUsage("/a.png");
        // /a.png has two uses and leads. /c.png and /b.png have one use each, and /c.png was used
        // later, so it comes before /b.png.
        assertEquals(Arrays.asList("/a.png", "/c.png", "/b.png"), history.getHistoryPaths());
    }

    private static byte[] zip(String... names) throws Exception {
        // Entries hold no data; only their names matter to the unzip checks.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void unzipRefusesEntriesOutsideThePackAndGroupsPutFreeFirst() throws Exception {
        ImagePackManager manager = new ImagePackManager(app);
        manager.initPacks();
        // The .. entry would land one level above pack1, in the abc folder, so the whole pack is
        // refused and no file appears there.
        assertFalse(manager.unzipPack(zip("../escaped.png"), "abc", "pack1"));
        assertFalse(new File(ImagePackManager.getBaseDir(app), "careBearImagePacks/abc/escaped.png").exists());
        assertTrue(manager.unzipPack(zip("images/one.png", "kb_icon@3x.png"), "abc", "pack1"));

        // The groups are rebuilt from what is now on disk.
        manager.initPacks();
        assertEquals("free", manager.getGroups().get(0).getTitle());
        assertEquals("abc", manager.getGroups().get(1).getTitle());
        assertTrue(manager.getGroups().get(1).getImages().get(0).endsWith("abc/pack1/images/one.png"));
        assertTrue(manager.getGroups().get(1).getNormalPath().endsWith("kb_icon@3x.png"));
    }

    @Test
    public void freeImageSyncWritesNewerImagesAndRemovesMarkedOnes() throws Exception {
        new ImagePackManager(app).initPacks();
        File dir = new File(ImagePackManager.getBaseDir(app) + ImagePackManager.FREE_IMAGES_DIR);
        File old = new File(dir, "free_old.png");
        assertTrue(old.createNewFile());
        FreeImageSyncTask sync = new FreeImageSyncTask(app, null);
        sync.syncImages();

        File cloud = new File(dir, "free_cloud.png");
        // The synced image decodes 120 pixels wide, and its image-cache record carries the pack
        // name.
        assertEquals(120, BitmapFactory.decodeFile(cloud.getPath()).getWidth());
        assertFalse(old.exists());
        assertEquals("Free stickers", ImageCache.loadImage(app, "free_cloud.png").getPackName());

        // Emptying the file shows whether the next sync rewrites it. While the cached record is
        // current, the file stays empty.
        new FileOutputStream(cloud).close();
        sync.syncImages();
        assertEquals(0, cloud.length());
        // Backdating the record to the epoch makes the source copy count as newer, so the next
        // sync writes the file again.
        ImageCache.saveImage(app, new ImageFile("free_cloud.png", "Free stickers", new Date(0)));
        sync.syncImages();
        assertTrue(cloud.length() > 0);
    }

    @Test
    public void rangeFilterTakesBoundsInEitherOrderAndRejectsWhatIsOutside() {
        // The bounds are given high then low and still form the range 0 to 100.
        NumberRangeFilter filter = new NumberRangeFilter("100", "0");
        // An InputFilter returns null to accept an edit. Typing 5 after "1" gives 15, which is
        // inside the range.
        assertNull(filter.filter("5", 0, 1, new SpannableString("1"), 1, 1));
        // Typing 5 after "10" gives 105, which is above 100, so the empty string replaces the
        // typed text.
        assertEquals("", filter.filter("5", 0, 1, new SpannableString("10"), 2, 2));
        assertEquals("", filter.filter("x", 0, 1, new SpannableString(""), 0, 0));
    }

    @Test
    public void sampleSizeIsThePowerOfTwoThatKeepsBothSidesAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1000;
        // Halving once gives 1000 by 500, both above 250. Halving again would leave a height of
        // 250, which is not above 250, so 2 is expected.
        assertEquals(2, BitmapUtils.calculateInSampleSize(options, 250, 250));
        options.outWidth = 100;
        options.outHeight = 100;
        assertEquals(1, BitmapUtils.calculateInSampleSize(options, 250, 250));
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyIsLeftOut() throws Exception {
        // This owned purchase carries a signature that does not verify against the app's public
        // key.
        UnpaidBillingService.addOwnedPurchase("{\"productId\":\"" + RAINBOW + "\"}", "c2lnbmF0dXJl");
        BillingHelper billing = new BillingHelper(app, AppConfig.PUBLIC_KEY);
        BillingResult[] setup = new BillingResult[1];
        billing.startSetup(result -> setup[0] = result);
        waitUntil(() -> setup[0] != null);

        // Setup still succeeds; only the purchase is dropped from the inventory.
        assertTrue(setup[0].isSuccess());
        Inventory inventory = billing.queryInventory(false, Collections.singletonList(RAINBOW));
        assertTrue(inventory.getProductIds().isEmpty());
        assertNull(inventory.getPurchase(RAINBOW));
    }

    private void topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void launchDetectionReportsAShareTargetComingAndGoingOnce() {
        addShareTarget("com.example.chat");
        List<String> reports = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        AppLaunchDetector detector = new AppLaunchDetector(app, handler, new AppLaunchDetector.AppLaunchListener() {
            @Override
            public void onLaunchStarted(String lastPackage) {
                reports.add("started " + lastPackage);
            }

            @Override
            public void onLaunchEnded() {
                reports.add("ended");
            }
        });
        int sdk = Build.VERSION.SDK_INT;
        // The detector runs as if on SDK 19 against the faked task list. The finally block
        // restores the real level and drops any pending posts of the detector.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            topTask("com.example.chat");
            // Two runs with the same share target on top report the start once.
            detector.run();
            detector.run();
            topTask("com.example.notes");
            // Switching to an app that is not a share target reports one end over two runs.
            detector.run();
            detector.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            handler.removeCallbacks(detector);
        }
        detector.run();
        // The run at the restored SDK level is expected to report a start with a null package.
        assertEquals(Arrays.asList("started com.example.chat", "ended", "started null"), reports);
    }
}
