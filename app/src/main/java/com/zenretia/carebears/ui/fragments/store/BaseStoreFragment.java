/*
 * Shared base for the store screens. It holds the host StoreActivity from onAttach until onDetach
 * and forwards pack lists, product lookups, purchase state, purchases and restores to it. On top
 * of that it works out the status and button text for a product ID, and it shows messages for
 * error codes. Each helper that goes through the activity works only while the fragment is
 * attached, because the field is null before onAttach and after onDetach. Subclasses override
 * onStoreUpdated, onStoreRestored and handleError to refresh their own views.
 */
package com.zenretia.carebears.ui.fragments.store;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenretia.carebears.R;
import com.zenretia.carebears.core.billing.InventoryItem;
import com.zenretia.carebears.storage.AppFlags;
import com.zenretia.carebears.imagepacks.PackManager;
import com.zenretia.carebears.imagepacks.PurchaseManager;
import com.zenretia.carebears.ui.activities.StoreActivity;
import com.zenretia.carebears.ui.fragments.BaseFragment;
import com.zenretia.carebears.util.AnalyticsTracker;
import com.zenretia.carebears.util.AppActions;
import com.zenretia.carebears.util.ParsePackUtils;
import com.parse.ParseObject;

import java.util.List;

public class BaseStoreFragment extends BaseFragment {

    /**
     * Non-null only while attached; every delegating helper below dereferences it.
     */
    protected StoreActivity activity;

    /**
     * Replaces any existing arguments with a Bundle holding the index under "extra_index", the key
     * that PackFragment and PacksPagerFragment read back in onCreate.
     */
    protected static void setIndexArgument(int index, BaseFragment fragment) {
        Bundle args = new Bundle();
        args.putInt("extra_index", index);
        fragment.setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means a host that is not a StoreActivity fails here with a ClassCastException.
        this.activity = (StoreActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    protected List<ParseObject> getPacks() {
        return activity.getPacks();
    }

    /**
     * Scans the packs in order, comparing each pack's Google product ID without regard to case,
     * and returns null when none matches.
     */
    protected ParseObject findPack(String productID) {
        for (ParseObject pack : getPacks()) {
            if (pack.getString("productIDGoogle").equalsIgnoreCase(productID)) {
                return pack;
            }
        }
        return null;
    }

    protected InventoryItem getProduct(String productID) {
        return activity.getProduct(productID);
    }

    /**
     * The checks run in priority order and the first match wins: an empty ID, then a pending
     * update, then a purchase, then a free pack, then the store price. For example, a bought free
     * pack with no update shows the already-bought text, not the free text.
     */
    protected String getStatusText(String productID) {
        if (TextUtils.isEmpty(productID)) {
            return getString(R.string.not_available);
        }

        if (hasUpdate(productID)) {
            return getString(R.string.update_available);
        }

        if (isPurchased(productID)) {
            return getString(R.string.already_bought);
        }

        if (ParsePackUtils.isFreePack(productID)) {
            return getString(R.string.free);
        }

        InventoryItem item = getProduct(productID);
        if (item != null) {
            return item.getPrice();
        }
        else {
            return getString(R.string.not_available);
        }
    }

    /**
     * A bought pack with an update gets the update label, and a bought pack not yet downloaded
     * gets the download label. Anything else falls back to the status text.
     */
    protected String getButtonText(String productID) {
        String statusText = getStatusText(productID);
        if (isPurchased(productID) && hasUpdate(productID)) {
            return getString(R.string.button_update);
        }
        else if (isPurchased(productID) && !isDownloaded(productID)) {
            return getString(R.string.button_download);
        }
        return statusText;
    }

    protected boolean isPurchased(String productID) {
        return activity.isPurchased(productID);
    }

    protected boolean isDownloaded(String productID) {
        // Reads the per-product flag that AppFlags keeps for this context.
        return AppFlags.getDownloadingFlag(getActivity(), productID);
    }

    /**
     * Looks the pack up by ID and asks the PackManager whether it needs an update.
     */
    protected boolean hasUpdate(String productID) {
        ParseObject pack = findPack(productID);
        return getPackManager().needsUpdate(getBaseActivity(), pack);
    }

    protected void purchase(ParseObject pack) {
        activity.startPurchase(pack);
    }

    protected void restorePurchases() {
        activity.refreshStore();
    }

    protected void showProgressDialog(String message) {
        activity.showProgressDialog(message);
    }

    public void onStoreUpdated() {
        // do nothing
    }

    public void onStoreRestored() {
        // do nothing
    }

    /**
     * Only codes 3, 4 and 141 produce a message, and code 4 also finishes the host activity. Any
     * other code is ignored.
     */
    public void handleError(int error) {
        switch (error) {
            case 3:
                AppActions.showMessage(getActivity(), getString(R.string.error_cant_download));
                break;
            case 4:
                AppActions.showMessage(getActivity(), getString(R.string.error_billing_setup));
                getActivity().finish();
                break;
            case 141:
                AppActions.showMessage(getActivity(), getString(R.string.error_need_restore));
                break;
            default:
                break;
        }
    }

    /**
     * Records an analytics pack view. The index must be valid for getPacks().
     */
    protected void trackPackView(int index) {
        ParseObject pack = getPacks().get(index);

        String productID = pack.getString("productIDGoogle");
        // Analytics records the pack by its Google product ID, not by its list position.
        AnalyticsTracker.trackStorePackView(getActivity(), productID);
    }

    public PurchaseManager getPurchaseManager() {
        // Returns the host's helper as the PurchaseManager.
        return activity.getHelper();
    }

    public PackManager getPackManager() {
        return activity.getPackManager();
    }

}
