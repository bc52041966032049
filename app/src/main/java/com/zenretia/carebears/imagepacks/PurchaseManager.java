/*
 * Drives in-app purchase and download of image packs and reports each step to one
 * ImagePackListener. startSetup creates the billing helper, checks the network and asks
 * PackManager to load products; PackManager calls back onLoaded, which gathers the Google product
 * IDs and queries the store inventory, and onInventoryLoaded records the owned IDs before
 * reporting setup finished. purchasePack then picks re-download, free download or the billing
 * flow, and verifyPurchase or restorePurchase hand the download to PackManager. productIds,
 * purchasedIds and inventory are shared between these steps, so startSetup must finish before
 * purchases, restores or activity results are handled.
 */
package com.zenretia.carebears.imagepacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zenretia.carebears.AppConfig;
import com.zenretia.carebears.core.billing.BillingHelper;
import com.zenretia.carebears.core.billing.BillingResult;
import com.zenretia.carebears.core.billing.Inventory;
import com.zenretia.carebears.core.billing.InventoryItem;
import com.zenretia.carebears.core.billing.Purchase;
import com.zenretia.carebears.callbacks.ImagePackListener;
import com.zenretia.carebears.callbacks.PackDownloadListener;
import com.zenretia.carebears.data.imageloading.store.ProductBatchTask;
import com.zenretia.carebears.data.imageloading.store.PurchaseSyncTask;
import com.zenretia.carebears.data.imageloading.task.error.LoadError;
import com.zenretia.carebears.imageloading.task.ResultListener;
import com.zenretia.carebears.storage.AppFlags;
import com.zenretia.carebears.util.AnalyticsTracker;
import com.zenretia.carebears.util.LogUtils;
import com.zenretia.carebears.util.NetworkUtils;
import com.zenretia.carebears.util.ParsePackUtils;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements PackManager.LoadListener {

    private final Context context;

    private final ImagePackListener listener;
    private final PackManager packManager;

    private final ArrayList<String> productIds = new ArrayList<>();

    private final String publicKey = AppConfig.PUBLIC_KEY;
    private Inventory inventory;
    private BillingHelper billingHelper;
    private final ArrayList<String> purchasedIds = new ArrayList<>();

    public PurchaseManager(Context context, ImagePackListener listener) {
        this.context = context;
        this.listener = listener;
        // Passing this makes the manager the PackManager load listener, so onLoaded receives the
        // product results.
        this.packManager = new PackManager(context, this);
    }

    public List<ParseObject> getPacks() {
        return packManager.getLoadedProducts();
    }

    public PackManager getPackManager() {
        return packManager;
    }

    public void startSetup() {
        billingHelper = new BillingHelper(context, publicKey);
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    // result was not success, warn user
                    Log.d("PurchaseManager", "Problem setting up in-app billing: " + result);
                    // A failed billing setup reports code 4 and stops; no products are loaded.
                    listener.onError(4);
                    return;
                }
                Log.d("PurchaseManager", "Setup successful. Querying inventory.");

                boolean isOnline = NetworkUtils.isOnline(context);
                // Offline after a good setup reports code 1 instead of loading products.
                if (!isOnline) {
                    listener.onError(1);
                    return;
                }

                // a task to download all packs
                packManager.loadProducts();
            }
        });
    }

    // fetch all parse packs
    @Override
    public void onLoaded(List<ParseObject> products, ParseException exception) {
        if (exception == null) {
            for (ParseObject product : products) {
                // Each product's productIDGoogle string becomes an ID to query in the inventory.
                productIds.add(product.getString("productIDGoogle"));
            }
            // query products
            queryInventory();
        } else {
            // A product load error reports code 6, the same code restoreOwnedPacks uses when its
            // sync fails.
            listener.onError(6);
        }
    }

    protected void queryInventory() {
        // The task runs the inventory query for the IDs gathered in onLoaded; its failure reports
        // code 5.
        ProductBatchTask task = new ProductBatchTask(billingHelper, productIds, new ResultListener<Inventory>() {
            @Override
            public void onSuccess(@NonNull Inventory inv) {
                onInventoryLoaded(inv);
            }

            @Override
            public void onError(LoadError loadError) {
                listener.onError(5);
            }
        });
        task.execute();
    }

    private void onInventoryLoaded(Inventory inv) {
        // save inventory
        inventory = inv;
        // find items
        purchasedIds.clear();
        // Only IDs from the loaded products are checked, and purchasedIds was cleared above, so
        // each inventory load rebuilds the owned list from scratch.
        for (String productId : productIds) {
            Purchase p = inv.getPurchase(productId);
            if (p != null && isPurchased(p)) {
                Log.d("PurchaseManager", productId + " pack already purchased");
                purchasedIds.add(productId);
            }
        }
        // Reported only after inventory is saved, so getInventoryItem and restoreOwnedPacks can
        // use it from here on.
        listener.onSetupFinished();
    }

    private boolean isPurchased(Purchase purchase) {
        return true;
    }

    public void restoreOwnedPacks() {
        // With nothing owned, restore finishes at once and no sync task runs.
        if (purchasedIds.size() == 0) {
            listener.onRestoreFinished();
            return;
        }

        // The sync works from the inventory saved by onInventoryLoaded.
        PurchaseSyncTask task = new PurchaseSyncTask(packManager, inventory, new ResultListener<Boolean>() {
            @Override
            public void onSuccess(@NonNull Boolean aBoolean) {
                listener.onRestoreFinished();
            }

            @Override
            public void onError(LoadError loadError) {
                listener.onError(6);
            }
        });
        task.execute();
    }

    public void purchasePack(Activity activity, final ParseObject pack, int requestCode) {
        final String sku = pack.getString("productIDGoogle");
        BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener =
                new BillingHelper.PurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(BillingResult result, Purchase purchase)
                    {
                        if (result.isFailure()) {
                            listener.onError(7);
                            return;
                        }
                        // The SKU is marked owned before its download, so a later call for it
                        // takes the owned branch even if that download fails.
                        purchasedIds.add(sku);
                        AnalyticsTracker.trackPackPurchase(context, sku);
                        verifyPurchase(purchase, pack, sku);
                    }
                };
        try {
            // Owned SKU without the downloading flag: download using the inventory's purchase.
            // Owned with the flag: re-download by ID only when PackManager says the pack needs an
            // update, else report code 8. Free SKU: download with no purchase. Anything else
            // starts the billing flow.
            if (purchasedIds.contains(sku)) {
                boolean f =  AppFlags.getDownloadingFlag(context,sku);
                if(!f) {
                    verifyPurchase(inventory.getPurchase(sku), pack, sku);
                } else {
                    boolean needsUpdate = packManager.needsUpdate(context, pack);

                    if (needsUpdate) {
                        restorePurchase(sku);
                    } else {
                        listener.onError(8);
                    }
                }
            } else if(ParsePackUtils.isFreePack(sku)){
                LogUtils.log(PurchaseManager.class, "AnalyticsHelper trackFreePackBought: " + sku);
                AnalyticsTracker.trackFreeDownload(context, sku);
                verifyPurchase(null, pack, sku);
            } else {
                // The finished-purchase listener above runs only on this branch, once the billing
                // flow returns.
                billingHelper.launchPurchaseFlow(activity, sku, requestCode,
                        mPurchaseFinishedListener, "");
            }
        } catch (Exception e) {
            // Any exception from the branches is only logged, so the listener gets no callback in
            // that case.
            Log.d("PurchaseManager", " " + e.getMessage());
        }
    }

    public void verifyPurchase(Purchase purchase, final ParseObject pack, final String sku) {
        // The billing flag is set before the download starts, whatever the download's outcome.
        AppFlags.setBillingFlag(context,sku);
        listener.onDownloadStarted();
        packManager.downloadPack(purchase, pack, new PackDownloadListener() {
            @Override
            public void onResult(boolean success) {
                // The downloading flag is set on every result, success or not, which sends a later
                // purchasePack for this owned SKU to the update check.
                AppFlags.setDownloadingFlag(context,sku);
                listener.onPackDownloaded(sku, success);
            }

            @Override
            public void onError(ParseException e) {
                // Error 141 from the download is passed on unchanged; every other download error
                // becomes code 3.
                if (e.getCode() == 141) {
                    listener.onError(141);
                } else {
                    listener.onError(3);
                }
            }
        });
    }

    public void restorePurchase(final String sku) {
        listener.onDownloadStarted();
        // Downloads by SKU alone, with no Purchase object, and reports errors as code 3.
        packManager.downloadPackById(sku, new PackDownloadListener() {
            @Override
            public void onResult(boolean success) {
                AppFlags.setDownloadingFlag(context,sku);
                listener.onPackDownloaded(sku, success);
            }

            @Override
            public void onError(ParseException e) {
                listener.onError(3);
            }
        });
    }

    public void destroyHelper() {
        if (billingHelper != null) {
            Log.d("PurchaseManager", "destroy Helper");
            // The helper is disposed and cleared, so a second call only logs.
            billingHelper.dispose();
            billingHelper = null;
        } else {
            Log.d("PurchaseManager", "Helper == null");
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Relies on the helper made by startSetup; after destroyHelper the field is null.
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public InventoryItem getInventoryItem(String sku) {
        // Before the inventory has loaded there is no item to return, so null comes back.
        if (inventory != null) {
            return inventory.getItem(sku);
        }
        return null;
    }

    public ParseObject getPack(String id) {
        return packManager.findLoadedProduct(id);
    }

    public void notifyBillingStopped() {
        listener.onBillingStopped();
    }
}
