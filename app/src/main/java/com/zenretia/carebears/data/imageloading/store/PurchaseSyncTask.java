/*
 * Brings local purchase state in line with a billing inventory. Products already marked purchased
 * in the local cache are skipped entirely. For each other owned product, it records the pack's
 * grouping id and hands the purchase to the pack manager to restore. It marks a download as
 * pending when the restore reports a new purchase, and sets the billing flag.
 */
package com.zenretia.carebears.data.imageloading.store;

import com.zenretia.carebears.core.billing.Inventory;
import com.zenretia.carebears.imageloading.task.BackgroundTask;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.imagepacks.PackManager;
import com.zenretia.carebears.storage.AppFlags;
import com.zenretia.carebears.storage.PurchaseCache;
import com.zenretia.carebears.main.CareBearApplication;
import com.zenretia.carebears.util.AppPrefs;
import com.parse.ParseObject;

import java.util.List;

public class PurchaseSyncTask extends BackgroundTask {
    private final PackManager packManager;
    private final Inventory inventory;

    public Boolean syncPurchases() throws Exception {

        List<String> productIds = inventory.getProductIds();
        for (String productId: productIds) {
            boolean alreadyInstalled = PurchaseCache.isPurchased(CareBearApplication.getInstance(), productId);
            if (alreadyInstalled) continue;

            // remember the grouping id of the bought pack
            ParseObject product = packManager.findLoadedProduct(productId);
            // When several products are handled, the last one found wins, since each call
            // overwrites the stored id.
            if (product != null) {
                AppPrefs.setLatestBoughtGroupId(CareBearApplication.getInstance(), product.getString("groupingID"));
            }

            boolean newPurchase = packManager.restorePurchase(this.inventory.getPurchase(productId));

            if (newPurchase) {
                AppFlags.setDownloadingFlag(CareBearApplication.getInstance(), productId);
            }

            // The billing flag is set for every uncached product, whether or not the restore was
            // new.
            boolean purchased = AppFlags.getBillingFlag(CareBearApplication.getInstance(), productId);
            if (!purchased) {
                AppFlags.setBillingFlag(CareBearApplication.getInstance(), productId);
            }
        }

        return Boolean.TRUE;
    }

    @Override
    public Object call() throws Exception {
        return syncPurchases();
    }

    public PurchaseSyncTask(PackManager packManager, Inventory inventory, ResultListener<Boolean> syncResultListener) {
        super(syncResultListener);

        this.packManager = packManager;
        this.inventory = inventory;
    }
}
