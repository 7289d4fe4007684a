package com.bridetia.iab.myket;

import com.bridetia.iab.StorePurchase;

import org.json.JSONException;

/**
 * A purchase as Myket's billing service reports it (the INAPP_PURCHASE_DATA JSON).
 */
public class MyketPurchase extends StorePurchase {

    MyketPurchase(String purchaseData) throws JSONException {
        super(purchaseData);
    }
}
