/*
 * Keeps one purchase's JSON and signature exactly as received, so both can be sent on for
 * verification, plus the productId parsed once; JSON without productId makes the constructor
 * throw.
 */
package com.zenretia.carebears.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store sent it: its JSON and the signature over that JSON.
 */
public class Purchase {
    private final String productId;
    private final String data;
    private final String signature;

    public Purchase(String data, String signature) throws JSONException {
        this.productId = new JSONObject(data).getString("productId");
        this.data = data;
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getData() {
        return data;
    }

    public String getSignature() {
        return signature;
    }
}
