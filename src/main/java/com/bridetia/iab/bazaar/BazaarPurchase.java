package com.bridetia.iab.bazaar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Bazaar's billing service reports it (the INAPP_PURCHASE_DATA JSON).
 */
public class BazaarPurchase {

    private final String sku;

    BazaarPurchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
