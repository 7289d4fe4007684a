package com.bridetia.iab.bazaar;

import com.bridetia.iab.StorePurchase;

import org.json.JSONException;

/**
 * A purchase as Bazaar's billing service reports it (the INAPP_PURCHASE_DATA JSON).
 */
public class BazaarPurchase extends StorePurchase {

    BazaarPurchase(String purchaseData) throws JSONException {
        super(purchaseData);
    }
}
