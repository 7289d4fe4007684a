package com.bridetia.iab.bazaar;

import com.bridetia.iab.StoreInventory;

/**
 * The subscriptions the user owns, as read by {@link BazaarIabHelper#queryInventoryAsync}.
 */
public class BazaarInventory extends StoreInventory<BazaarPurchase> {
}
