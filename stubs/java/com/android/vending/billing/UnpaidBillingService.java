/*
 * Stand-in for the Play Store's billing service, which no registry serves: it answers as a store
 * where nothing is paid. Billing is supported, products put in its catalogue have details, no
 * purchase is owned unless a test adds one, and every buy intent is answered as not paid.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnpaidBillingService extends Service {
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();

    public static synchronized void addProduct(String sku, String title, String price) {
        try {
            catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("title", title).put("price", price).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For a test's own use only.
     */
    public static synchronized void addOwnedPurchase(String data, String signature) {
        ownedData.add(data);
        ownedSignatures.add(signature);
    }

    public static synchronized void reset() {
        catalogue.clear();
        ownedData.clear();
        ownedSignatures.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                synchronized (UnpaidBillingService.class) {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        if (catalogue.containsKey(sku)) {
                            details.add(catalogue.get(sku));
                        }
                    }
                }
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", 0);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle result = new Bundle();
                // Only response code 1 comes back, with no BUY_INTENT; the Play Store returns a
                // pending intent for its purchase screen.
                result.putInt("RESPONSE_CODE", 1);
                return result;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", 0);
                synchronized (UnpaidBillingService.class) {
                    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
                    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
                }
                return result;
            }
        };
    }
}
