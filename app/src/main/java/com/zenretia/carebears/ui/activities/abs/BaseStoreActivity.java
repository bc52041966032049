/*
 * Base for screens that sell image packs. onCreate builds a PurchaseManager with an
 * ImagePackListener and starts its setup, and the listener passes each report on to an overridable
 * hook on the activity. Every default hook only hides the progress dialog that onDownloadStarted
 * shows, so a subclass that overrides a hook should call super or hide the dialog itself.
 * Purchases start through startPurchase and come back through onActivityResult, which lets the
 * helper see the result first. The helper exists only from onCreate to onDestroy, so every
 * accessor that goes through getHelper needs onCreate to have run.
 */
package com.zenretia.carebears.ui.activities.abs;

import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseObject;
import com.zenretia.carebears.R;
import com.zenretia.carebears.callbacks.ImagePackListener;
import com.zenretia.carebears.core.billing.InventoryItem;
import com.zenretia.carebears.imagepacks.PackManager;
import com.zenretia.carebears.imagepacks.PurchaseManager;
import com.zenretia.carebears.storage.AppFlags;

import java.util.List;

/**
 * A screen with the store behind it. PurchaseManager's reports arrive at the hooks below: setup
 * done, an error code, a pack downloaded, billing stopped, and restore done.
 */
public class BaseStoreActivity extends AbsActionBarActivity {

    /**
     * Request code passed to purchasePack for every purchase started from this screen.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private PurchaseManager helper;

    /**
     * Each callback calls the activity's hook of the same name, qualified with
     * BaseStoreActivity.this where an unqualified call would reach the listener's own method and
     * recurse. onDownloadStarted is the one report handled here rather than in a hook, because it
     * shows the dialog that every hook hides.
     */
    private final ImagePackListener packListener = new ImagePackListener() {
        @Override
        public void onSetupFinished() {
            onSetupSuccess();
            getHelper().notifyBillingStopped();
        }

        @Override
        public void onError(int errorCode) {
            BaseStoreActivity.this.onError(errorCode);
        }

        @Override
        public void onPackDownloaded(String sku, boolean success) {
            BaseStoreActivity.this.onPackDownloaded(sku, success);
        }

        @Override
        public void onBillingStopped() {
            BaseStoreActivity.this.onBillingStopped();
        }

        @Override
        public void onDownloadStarted() {
            showProgressDialog(getString(R.string.message_downloading));
        }

        @Override
        public void onRestoreFinished() {
            BaseStoreActivity.this.onRestoreFinished();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // packListener is a field initialiser, so it already exists when the helper is built here.
        helper = new PurchaseManager(this, packListener);
        helper.startSetup();
    }

    public PurchaseManager getHelper() {
        return helper;
    }

    public PackManager getPackManager() {
        return getHelper().getPackManager();
    }

    public List<ParseObject> getPacks() {
        return getHelper().getPacks();
    }

    public InventoryItem getProduct(String productId) {
        return getHelper().getInventoryItem(productId);
    }

    /**
     * Reads the locally stored billing flag and never touches the helper, so it answers even
     * before setup has finished.
     */
    public boolean isPurchased(String productId) {
        return AppFlags.getBillingFlag(this, productId);
    }

    public void startPurchase(ParseObject pack) {
        getHelper().purchasePack(this, pack, PURCHASE_REQUEST_CODE);
    }

    public void refreshStore() {
        getHelper().restoreOwnedPacks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees every result first, and only a result it does not handle reaches the
        // superclass.
        if (!getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the superclass tears the activity down.
        getHelper().destroyHelper();
        super.onDestroy();
    }

    public void onSetupSuccess() {
        hideProgressDialog();
    }

    public void onError(int errorCode) {
        hideProgressDialog();
    }

    public void onPackDownloaded(String sku, boolean success) {
        hideProgressDialog();
    }

    public void onBillingStopped() {
        hideProgressDialog();
    }

    public void onRestoreFinished() {
        hideProgressDialog();
    }
}
