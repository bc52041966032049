/*
 * Robolectric tests that drive StoreActivity through its pack list, pack page, push deep link,
 * free and paid purchases, restore, update and billing failure. Most tests start from openStore,
 * which adds the paid product to UnpaidBillingService's catalogue before the activity is built and
 * then waits for the latest dialog to close. The ActivityController that openStore keeps in a
 * field is what the rotation check reuses later. Results are read back from freshly built adapter
 * rows, the toast and dialog shadows, AppFlags, PurchaseCache, AppPrefs and the files under
 * ImagePackManager.getBaseDir.
 */
package com.zenretia.carebears;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.parse.ParseObject;
import com.zenretia.carebears.imagepacks.ImagePackManager;
import com.zenretia.carebears.storage.AppFlags;
import com.zenretia.carebears.storage.PurchaseCache;
import com.zenretia.carebears.ui.activities.StoreActivity;
import com.zenretia.carebears.util.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTestBase {

    /**
     * Set by each openStore call and used only for the rotation check; tests that build the
     * activity themselves leave it null, since JUnit makes a new instance for every test method.
     */
    private ActivityController<StoreActivity> controller;

    private StoreActivity openStore(Intent intent) throws Exception {
        // Done before the activity exists so the product's details are already in the catalogue
        // when the store asks for them; the catalogue is a static map keyed by SKU, so a repeated
        // call replaces the entry rather than adding a second one.
        UnpaidBillingService.addProduct(RAINBOW, "Rainbow Friends", "$0.99");
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(StoreActivity.class, intent).setup();
        StoreActivity store = controller.get();
        // The condition reads whichever dialog was shown last, so it relies on the store showing
        // one while it loads; it turns true once that dialog has been closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return store;
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so any position can be read even
     * if the ListView has not laid out a child for it.
     */
    private static View row(StoreActivity store, int position) {
        ListView list = store.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Starts buying the pack that the helper holds for that SKU, then waits until the downloading
     * flag for the SKU is set and the last dialog is no longer showing.
     */
    private void getFreePack(StoreActivity store, String sku) throws Exception {
        store.startPurchase(store.getHelper().getPack(sku));
        waitUntil(() -> AppFlags.getDownloadingFlag(app, sku) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listsThePacksForSaleInPacksOrderWithStatusAndLabel() throws Exception {
        StoreActivity store = openStore(null);

        // Rows follow the list's order; the third row's title and price are the ones openStore put
        // in the billing catalogue, while the two free rows read Free.
        assertEquals(3, store.getPacks().size());
        String[][] expected = {{"Sunny Days", "Free", "Limited time"}, {"Happy Hearts", "Free", "Featured"},
                {"Rainbow Friends", "$0.99", "New"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(store, i);
            assertEquals(expected[i][0], text(row, R.id.pack_text_view));
            assertEquals(expected[i][1], text(row, R.id.price_text_view));
            assertEquals(expected[i][2], text(row, R.id.label_text_view));
        }
    }

    @Test
    public void aRowRecycledForAnotherPackKeepsThatPacksImage() throws Exception {
        StoreActivity store = openStore(null);
        ListView list = store.findViewById(R.id.list);
        // Made for position 0, so it can still hold pack 0's image when it is reused below.
        View recycled = row(store, 0);
        // With its thumbnail removed, pack 1 has no image of its own, so the rebound row is
        // expected to end up with the logo rather than what position 0 left in it.
        store.getPacks().get(1).remove("thumbnail");
        // Passing the old view as the convertView makes the adapter rebind it for position 1
        // instead of inflating a new row.
        list.getAdapter().getView(1, recycled, list);
        // One file's fetches finish in order: once this row has the thumbnail, the recycled
        // row's fetch is done too.
        ImageView fresh = row(store, 0).findViewById(R.id.pack_image_view);
        waitUntil(() -> fresh.getDrawable() != null);

        // The drawables are compared by intrinsic width, because the two objects need not be the
        // same instance.
        int logoWidth = app.getResources().getDrawable(R.drawable.logo).getIntrinsicWidth();
        assertEquals(logoWidth, ((ImageView) recycled.findViewById(R.id.pack_image_view)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void offlineShowsTheNoInternetScreen() throws Exception {
        // Clearing both the mobile and the Wi-Fi entries leaves the shadow with no network, so the
        // store is expected to show its offline fragment.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // Built directly rather than through openStore, so no product is added to the catalogue
        // and the controller field stays unset.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Runs the work queued on the main looper, such as the fragment transaction, before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = store.getSupportFragmentManager().findFragmentByTag("NoInternetFragment");
        // The fragment's root view is itself the TextView.
        assertEquals(app.getString(R.string.no_internet), ((TextView) fragment.getView()).getText().toString());
    }

    @Test
    public void tappingARowOpensItsPageWithPreviewDescriptionAndButton() throws Exception {
        StoreActivity store = openStore(null);
        ListView list = store.findViewById(R.id.list);
        // Clicks position 1 with id 1, the Happy Hearts row in the listing order checked above.
        list.performItemClick(row(store, 1), 1, 1);
        // The description is filled in some time after the click, so the wait is for non-empty
        // text and not just for the view to exist.
        waitUntil(() -> {
            TextView description = store.findViewById(R.id.description_text_view);
            return description != null && description.getText().length() > 0;
        });

        ViewPager pager = store.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Happy Hearts", text(store.getWindow().getDecorView(), R.id.top_bar_title));
        // getRootView() climbs to the window's top view, so the lookups below search the whole
        // window and not only the pager's first child.
        View page = pager.getChildAt(0).getRootView();
        assertEquals("Hearts for every chat.", text(page, R.id.description_text_view));
        assertEquals("© Demo data", text(page, R.id.copyright_text_view));
        Button button = page.findViewById(R.id.purchase_button);
        assertEquals("Free", button.getText().toString());
        assertTrue(button.isEnabled());

        // Turning the device keeps the store and its page.
        Configuration turned = new Configuration(store.getResources().getConfiguration());
        // Swapping the width and height in dp gives a landscape configuration that matches the
        // rotated screen.
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = store.getResources().getConfiguration().screenHeightDp;
        turned.screenHeightDp = store.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        // Passes only if the controller kept the same activity instance, meaning the change did
        // not recreate it; the pager must also still show the page that was opened.
        assertSame(store, controller.get());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aPageWithoutAPreviewStillShowsItsTexts() throws Exception {
        StoreActivity store = openStore(null);
        // The preview is removed from every pack before the page is opened, so the page is built
        // without one whichever pack it reads.
        for (ParseObject pack : store.getPacks()) {
            pack.remove("previewPortrait");
        }
        ListView list = store.findViewById(R.id.list);
        list.performItemClick(row(store, 1), 1, 1);
        // Here the wait is only for the view to exist; the assertions then check that the texts
        // were still set.
        waitUntil(() -> store.findViewById(R.id.description_text_view) != null);

        View page = store.getWindow().getDecorView();
        assertEquals("Hearts for every chat.", text(page, R.id.description_text_view));
        assertEquals("© Demo data", text(page, R.id.copyright_text_view));
    }

    @Test
    public void aPackNamedInAPushOpensOnce() throws Exception {
        // Cleared first, so the final assertion shows that opening the pushed pack set the flag
        // again.
        AppPrefs.setPushPackEnabled(app, false);
        // The extra names the Rainbow SKU; Rainbow is the third pack in list order, hence page
        // index 2 in the wait below.
        StoreActivity store = openStore(new Intent(app, StoreActivity.class).putExtra("productIDGoogle", RAINBOW));
        waitUntil(() -> store.findViewById(R.id.pager) != null && ((ViewPager) store.findViewById(R.id.pager)).getCurrentItem() == 2);

        assertEquals("Rainbow Friends", text(store.getWindow().getDecorView(), R.id.top_bar_title));
        assertTrue(AppPrefs.isPushPackEnabled(app));
    }

    @Test
    public void aFreePackIsVerifiedDownloadedAndUnzipped() throws Exception {
        StoreActivity store = openStore(null);
        // Read before buying, because its object id forms part of the unpacked folder's path.
        ParseObject pack = store.getHelper().getPack(HEARTS);
        getFreePack(store, HEARTS);

        File images = new File(ImagePackManager.getBaseDir(app), "careBearImagePacks/hearts/" + pack.getObjectId() + "/images");
        assertTrue(new File(images, "hearts_1.png").isFile());
        assertTrue(new File(images.getParentFile(), "kb_icon@3x.png").isFile());
        assertTrue(PurchaseCache.isPurchased(app, HEARTS));
        assertTrue(AppFlags.getBillingFlag(app, HEARTS));
        assertEquals("hearts", AppPrefs.getLatestBoughtGroupId(app));
        // row() builds a new row after the download, so its price text reflects the bought state.
        assertEquals(app.getString(R.string.already_bought), text(row(store, 1), R.id.price_text_view));
    }

    @Test
    public void aPaidPackEndsUnpaidAndIsNotTaken() throws Exception {
        StoreActivity store = openStore(null);
        // UnpaidBillingService answers every buy request with response code 1 and no intent to
        // launch, so the flow stops without a purchase.
        store.startPurchase(store.getHelper().getPack(RAINBOW));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Neither the billing flag nor the pack folder may appear when the purchase did not go
        // through.
        assertFalse(AppFlags.getBillingFlag(app, RAINBOW));
        assertFalse(new File(ImagePackManager.getBaseDir(app), "careBearImagePacks/rainbow").exists());
    }

    @Test
    public void theBackendRefusesAPaidReceiptWith141() throws Exception {
        StoreActivity store = openStore(null);
        // Calls verification directly for the paid pack with a null first argument; the store is
        // expected to refuse it with the need-restore toast and download nothing.
        store.getHelper().verifyPurchase(null, store.getHelper().getPack(RAINBOW), RAINBOW);
        waitUntil(() -> app.getString(R.string.error_need_restore).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(new File(ImagePackManager.getBaseDir(app), "careBearImagePacks/rainbow").exists());
    }

    @Test
    public void restoringWithNothingOwnedRefreshesTheStore() throws Exception {
        StoreActivity store = openStore(null);
        ListView list = store.findViewById(R.id.list);
        // Kept to show that the restore replaced the adapter rather than updating the old one.
        Object before = list.getAdapter();
        // UnpaidBillingService owns no purchase unless addOwnedPurchase is called, which no test
        // here does, so the restore finds nothing; the list is still rebuilt with all three packs.
        store.findViewById(R.id.button_restore).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertNotSame(before, list.getAdapter());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aPackUpdatedOnTheBackendShowsUpdateAndDownloadsAgain() throws Exception {
        StoreActivity store = openStore(null);
        getFreePack(store, HEARTS);
        // The time recorded for the first download, read back from PurchaseCache.
        long downloaded = PurchaseCache.getPurchaseTime(app, HEARTS);
        // Writes a value 1000 lower than that time under the HEARTS key in the PARSE_PREFS file;
        // commit() writes at once, so the row built next sees it and is expected to read
        // update_available.
        app.getSharedPreferences(app.getPackageName() + "PARSE_PREFS", Context.MODE_PRIVATE).edit().putLong(HEARTS, downloaded - 1000).commit();

        assertEquals(app.getString(R.string.update_available), text(row(store, 1), R.id.price_text_view));
        // The second download takes the same free path; afterwards the purchase time must still
        // equal the first one, and the row must read already bought again.
        getFreePack(store, HEARTS);
        assertEquals(downloaded, PurchaseCache.getPurchaseTime(app, HEARTS));
        assertEquals(app.getString(R.string.already_bought), text(row(store, 1), R.id.price_text_view));
    }

    @Test
    public void whenBillingIsUnavailableTheStoreSaysSoAndCloses() throws Exception {
        // The action and package are those that an in-app billing version 3 client binds with; the
        // shadow matches on this intent, so it must equal the one the store binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Registers a null service for this bind intent; the store is then expected to toast the
        // billing-setup error and finish.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), null);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitUntil(store::isFinishing);

        assertEquals(app.getString(R.string.error_billing_setup), ShadowToast.getTextOfLatestToast());
    }
}
