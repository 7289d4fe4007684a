package com.bridetia.iab.myket;

import java.util.HashMap;
import java.util.Map;

/**
 * The subscriptions the user owns, as read by {@link IabHelper#queryInventoryAsync}.
 */
public class Inventory {

    private final Map<String, MyketPurchase> purchases = new HashMap<>();

    void addPurchase(MyketPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
