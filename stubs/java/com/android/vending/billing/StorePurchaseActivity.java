// Stand-in for the store app's payment screen (Cafe Bazaar's / Myket's), which the buy intent of
// StoreBillingService opens and which isn't available here. The purchase is never completed: the screen returns at
// once RESULT_CANCELED with RESPONSE_CODE 1 (BILLING_RESPONSE_RESULT_USER_CANCELED), as when the user leaves the
// store's payment page without paying; only after a test's own call to StoreBillingService.setPaidForTest for the sku
// does it return RESULT_OK with RESPONSE_CODE 0 and the purchase data and signature the test gave. Nothing in the app
// uses this class.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StorePurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] paid = StoreBillingService.paidPurchase(getIntent().getStringExtra("sku"));
        if (paid == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", paid[0])
                    .putExtra("INAPP_DATA_SIGNATURE", paid[1]));
        }
        finish();
    }
}
