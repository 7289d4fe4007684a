package com.bridetia.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The subscriptions the user owns, as read by {@link StoreIabHelper#queryInventoryAsync}.
 */
public class StoreInventory<P extends StorePurchase> {

    private final Map<String, P> purchases = new HashMap<>();

    void addPurchase(P purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
