/*
 * Wraps the Play Store billing service for one-off in-app items. startSetup must run first: it
 * binds the service and stores the binder in service, which queryInventory and launchPurchaseFlow
 * need and which dispose or a disconnect clears. launchPurchaseFlow remembers the request code and
 * listener, and the hosting activity must then pass its onActivityResult data to
 * handleActivityResult, which finishes that flow once. Signatures from both the owned-purchase
 * query and the purchase result go through verify, so only verified purchases reach an Inventory
 * or a listener.
 */
package com.zenretia.carebears.core.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) through the Play Store's billing service. Every purchase, owned or
 * new, is taken only when its signature verifies against the public key.
 */
public class BillingHelper {
    /**
     * Billing API version passed on every service call; isBillingSupported reports whether the
     * store supports it.
     */
    private static final int API_VERSION = 3;
    /**
     * Item type used for every query and purchase, so only managed in-app products are handled.
     */
    private static final String ITEM_TYPE = "inapp";

    /**
     * Application context, so the helper holds no activity; it also owns the service binding.
     */
    private final Context context;
    private final String publicKey;
    private boolean debugLogging;
    /**
     * Null until the service connects, and again after a disconnect or dispose; the query and buy
     * methods check it first.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Set only when a buy intent is launched; handleActivityResult matches incoming results
     * against it.
     */
    private int purchaseRequestCode;
    /**
     * Pending purchase callback, non-null only between a launched buy intent and its handled
     * result, so each flow reports once.
     */
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the billing service and asks whether in-app items are supported; the listener hears a
     * failure when the service can't be bound or says no.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Kept so dispose can unbind it; setup finishes asynchronously in onServiceConnected, not
        // when this method returns.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable, so a null binder is reported as BILLING_UNAVAILABLE (3).
                int response = BillingResult.BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                    }
                } catch (RemoteException e) {
                    // A remote failure during the check becomes ERROR (6) instead of propagating.
                    response = BillingResult.ERROR;
                }
                logDebug("isBillingSupported: " + response);
                listener.onSetupFinished(new BillingResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // While this is null, queries throw ApiException and purchases report ERROR.
                service = null;
            }
        };
        // The explicit package points the bind intent at the store app; newer Android rejects
        // implicit service intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // False means no connection will ever arrive, so the listener is told now and nothing is
        // left to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Synchronous and blocks on the service calls. It reads owned purchases, keeping those that
     * verify, and, when asked, fetches details for skus, which must then be non-null. Any non-OK
     * response, a RemoteException or bad JSON ends in ApiException.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> skus) throws ApiException {
        if (service == null) {
            throw new ApiException("Billing service not connected", null);
        }
        Inventory inventory = new Inventory();
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
            // A non-OK code or a missing bundle throws here, so a failed query never returns a
            // partial inventory.
            checkResponse(owned, "getPurchases");
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: index i of the signature list signs index i of the data
            // list. A missing data list means nothing is owned.
            for (int i = 0; dataList != null && i < dataList.size(); i++) {
                // An unverified entry is skipped rather than failing the query, so one bad
                // signature does not hide the other purchases.
                if (verify(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                } else {
                    logDebug("purchase signature does not verify: " + dataList.get(i));
                }
            }
            // An empty sku list skips the details call, and the inventory then holds purchases
            // only.
            if (querySkuDetails && !skus.isEmpty()) {
                Bundle query = new Bundle();
                // The service takes product ids as an ArrayList under ITEM_ID_LIST, so the list is
                // copied into one.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, query);
                checkResponse(details, "getSkuDetails");
                ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
                for (int i = 0; detailsList != null && i < detailsList.size(); i++) {
                    // Each entry is product JSON; one without productId throws JSONException,
                    // which fails the whole query as ApiException.
                    inventory.addItem(new InventoryItem(detailsList.get(i)));
                }
            }
        } catch (RemoteException | JSONException e) {
            throw new ApiException("Inventory query failed", e);
        }
        return inventory;
    }

    /**
     * Starts the store's buy intent for result; a store that gives none is reported to the
     * listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        // A missing service is raised as a RemoteException, so it takes the same ERROR path as a
        // failed binder call.
        try {
            if (service == null) {
                throw new RemoteException("Billing service not connected");
            }
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, payload);
            int response = getResponseCode(buy);
            if (response != BillingResult.OK) {
                // A non-OK code is passed on unchanged, and no pending state is stored, so
                // handleActivityResult will ignore any result.
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored before launching so the result can be matched later; a second launch before
            // that result replaces them.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The empty Intent and zero flags add no fill-in extras; the store's answer arrives
            // through the activity's onActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR, e.toString()), null);
        }
    }

    /**
     * True when the result belongs to the purchase flow; the purchase is handed on only when it
     * verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no flow pending, are left to the caller,
        // which sees false.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so a repeated result for the same code returns false
        // instead of reporting twice.
        purchaseListener = null;
        // Any non-OK activity result or missing data is reported as USER_CANCELED (1), whatever
        // the cause.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Purchase canceled"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A missing RESPONSE_CODE defaults to OK, the same as getResponseCode.
        int response = data.getIntExtra("RESPONSE_CODE", BillingResult.OK);
        try {
            // Success needs all three: an OK code, present data and a signature that verifies;
            // building the Purchase still throws if productId is missing.
            if (response == BillingResult.OK && purchaseData != null && verify(purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(response, "Purchase successful"), new Purchase(purchaseData, signature));
                return true;
            }
        } catch (JSONException e) {
            logDebug("bad purchase data: " + purchaseData);
        }
        // An OK code that failed verification or parsing is reported as ERROR (6), so a listener
        // never sees success without a purchase; other codes pass through, e.g. 1 stays 1.
        listener.onPurchaseFinished(new BillingResult(response == BillingResult.OK ? BillingResult.ERROR : response, "Purchase failed"), null);
        return true;
    }

    /**
     * Unbinds if setup bound the service and drops any pending purchase, so a later result returns
     * false; the helper needs startSetup again before further use.
     */
    public void dispose() {
        // Null when setup never ran or the bind failed, so unbindService is only called for a
        // binding that exists.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * Checks an RSA SHA1 signature of the purchase JSON against the Base64 X.509 public key. A
     * null or empty signature, a key or signature that won't decode, or any crypto error gives
     * false, never an exception.
     */
    private boolean verify(String data, String signature) {
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns any non-OK code into ApiException naming the call; a null bundle gives "getPurchases
     * failed: 6".
     */
    private void checkResponse(Bundle bundle, String call) throws ApiException {
        int response = getResponseCode(bundle);
        if (response != BillingResult.OK) {
            throw new ApiException(call + " failed: " + response, null);
        }
    }

    /**
     * A missing RESPONSE_CODE reads as OK (0) and a null bundle as ERROR (6).
     */
    private int getResponseCode(Bundle bundle) {
        return bundle == null ? BillingResult.ERROR : bundle.getInt("RESPONSE_CODE", BillingResult.OK);
    }

    /**
     * Logs under the BillingHelper tag only after enableDebugLogging(true).
     */
    private void logDebug(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }

    /**
     * Receives the setup outcome; success means the service answered OK to isBillingSupported.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * purchase is non-null only when result is a success.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
