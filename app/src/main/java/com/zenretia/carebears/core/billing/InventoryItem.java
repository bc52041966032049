/*
 * Parses one product-details JSON from the store; productId is required and the constructor throws
 * without it, while a missing price becomes an empty string.
 */
package com.zenretia.carebears.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from the store.
 */
public class InventoryItem {
    private final String productId;
    private final String price;

    public InventoryItem(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        this.productId = details.getString("productId");
        this.price = details.optString("price");
    }

    String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
