package com.bridetia.iab.bazaar;

import java.util.HashMap;
import java.util.Map;

/**
 * The subscriptions the user owns, as read by {@link BazaarIabHelper#queryInventoryAsync}.
 */
public class BazaarInventory {

    private final Map<String, BazaarPurchase> purchases = new HashMap<>();

    void addPurchase(BazaarPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
