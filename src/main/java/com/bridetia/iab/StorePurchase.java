package com.bridetia.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as a store's billing service reports it (the INAPP_PURCHASE_DATA JSON).
 */
public class StorePurchase {

    private final String sku;

    protected StorePurchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
