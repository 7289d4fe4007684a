package com.bridetia.iab.myket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Myket's billing service reports it (the INAPP_PURCHASE_DATA JSON).
 */
public class MyketPurchase {

    private final String sku;

    MyketPurchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
