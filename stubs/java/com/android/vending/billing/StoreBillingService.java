// Stand-in for the in-app billing service of the store app (Cafe Bazaar: action
// "ir.cafebazaar.pardakht.InAppBillingService.BIND" in com.farsitel.bazaar; Myket: action
// "ir.mservices.market.InAppBillingService.BIND" in ir.mservices.market), which isn't available here. It answers as
// for a user who has not paid: billing API v3 is supported, getPurchases reports nothing owned (RESPONSE_CODE 0 and
// empty lists), and a purchase is never completed: the buy intent opens StorePurchaseActivity, which returns
// RESULT_CANCELED with RESPONSE_CODE 1 (BILLING_RESPONSE_RESULT_USER_CANCELED). Nothing in the app uses this class; a
// test binds it for the store's component (e.g. Robolectric's ShadowApplication.setComponentNameAndServiceForBindService
// with the binder of onBind). Only a test's own call to setOwnedForTest makes getPurchases report a subscription as
// owned, and only its call to setPaidForTest makes the payment screen complete a purchase (with the purchase data and
// signature the test gives: the stand-in has no store key to sign with); this state is static, so a test that sets
// it clears it again with resetForTest.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    // sku -> {purchase data (null: this stand-in's own JSON), signature}
    private static final Map<String, String[]> ownedSubscriptions = new LinkedHashMap<>();
    // sku -> {purchase data, signature} that the payment screen returns
    private static final Map<String, String[]> paidPurchases = new LinkedHashMap<>();

    /**
     * Test only: from now on getPurchases("subs") reports {@code sku} as owned, with the purchase data
     * {"packageName": <the asking app>, "productId": sku, "purchaseState": 0, "developerPayload": ""} and an empty
     * signature (this stand-in has no store key to sign with).
     */
    public static void setOwnedForTest(String sku) {
        setOwnedForTest(sku, null, "");
    }

    /**
     * Test only: as {@link #setOwnedForTest(String)}, with the given purchase data (null: the stand-in's own JSON)
     * and signature, e.g. data signed by the test with its own key.
     */
    public static synchronized void setOwnedForTest(String sku, String purchaseData, String signature) {
        ownedSubscriptions.put(sku, new String[] {purchaseData, signature});
    }

    /**
     * Test only: from now on the payment screen (StorePurchaseActivity) completes the purchase of {@code sku}: it
     * returns RESULT_OK with RESPONSE_CODE 0 and the given INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, e.g. data
     * signed by the test with its own key.
     */
    public static synchronized void setPaidForTest(String sku, String purchaseData, String signature) {
        paidPurchases.put(sku, new String[] {purchaseData, signature});
    }

    /** Test only: back to the unpaid answer (nothing owned, no purchase completed). */
    public static synchronized void resetForTest() {
        ownedSubscriptions.clear();
        paidPurchases.clear();
    }

    /** The purchase data and signature the payment screen returns for {@code sku}, or null: not paid. */
    static synchronized String[] paidPurchase(String sku) {
        return paidPurchases.get(sku);
    }

    private static synchronized boolean isOwned(String sku) {
        return ownedSubscriptions.containsKey(sku);
    }

    private static synchronized Map<String, String[]> owned() {
        return new LinkedHashMap<>(ownedSubscriptions);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                boolean supported = apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
                return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Bundle bundle = new Bundle();
                if ("subs".equals(type) && isOwned(sku)) {
                    bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return bundle;
                }
                Intent purchase = new Intent(StoreBillingService.this, StorePurchaseActivity.class)
                        .putExtra("sku", sku)
                        .putExtra("type", type)
                        .putExtra("developerPayload", developerPayload);
                PendingIntent buyIntent = PendingIntent.getActivity(StoreBillingService.this, 0, purchase,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putParcelable("BUY_INTENT", buyIntent);
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> items = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                if ("subs".equals(type)) {
                    for (Map.Entry<String, String[]> e : owned().entrySet()) {
                        String sku = e.getKey();
                        String purchaseData = e.getValue()[0];
                        if (purchaseData == null) {
                            purchaseData = "{\"packageName\":" + JSONObject.quote(packageName)
                                    + ",\"productId\":" + JSONObject.quote(sku)
                                    + ",\"purchaseState\":0,\"developerPayload\":\"\"}";
                        }
                        items.add(sku);
                        data.add(purchaseData);
                        signatures.add(e.getValue()[1]);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }
        };
    }
}
