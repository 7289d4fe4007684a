package com.bridetia.iab.myket;

import com.bridetia.iab.StoreInventory;

/**
 * The subscriptions the user owns, as read by {@link IabHelper#queryInventoryAsync}.
 */
public class Inventory extends StoreInventory<MyketPurchase> {
}
