/*
 * Collects what BillingHelper.queryInventory found: verified purchases and product details, each
 * keyed by product id, so a later entry for the same id replaces an earlier one. Lookups return
 * null for unknown ids.
 */
package com.zenretia.carebears.core.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and product details a query returned, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, InventoryItem> items = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }

    void addItem(InventoryItem item) {
        items.put(item.getProductId(), item);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    public InventoryItem getItem(String productId) {
        return items.get(productId);
    }

    /**
     * Entries from other win where ids are shared; other is left unchanged.
     */
    public void merge(Inventory other) {
        purchases.putAll(other.purchases);
        items.putAll(other.items);
    }

    /**
     * Returns only ids that have a purchase, not ids that have details only; the list is new on
     * every call, so callers may change it.
     */
    public List<String> getProductIds() {
        return new ArrayList<>(purchases.keySet());
    }
}
