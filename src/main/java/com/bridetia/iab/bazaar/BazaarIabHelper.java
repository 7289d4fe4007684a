package com.bridetia.iab.bazaar;

import android.content.Context;
import android.util.Log;

import com.bridetia.iab.StoreIabHelper;

import org.json.JSONException;

/**
 * Client of Cafe Bazaar's in-app billing service (billing API v3), in the shape of the classic IabHelper: binds to
 * the service, reads the subscriptions the user owns and runs the purchase of a subscription (see
 * {@link StoreIabHelper}). Starting an operation while another one runs throws IllegalStateException.
 */
public class BazaarIabHelper extends StoreIabHelper<BazaarIabResult, BazaarPurchase, BazaarInventory, IllegalStateException> {

    private static final String TAG = "BazaarIabHelper";

    public interface OnIabSetupFinishedListener extends SetupListener<BazaarIabResult> {
    }

    public interface QueryInventoryFinishedListener extends InventoryListener<BazaarIabResult, BazaarInventory> {
    }

    public interface OnPurchaseFinishedListener extends PurchaseListener<BazaarIabResult, BazaarPurchase> {
    }

    public BazaarIabHelper(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey, TAG, "ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar");
    }

    @Override
    protected BazaarIabResult result(int response, String message) {
        return new BazaarIabResult(response, message);
    }

    @Override
    protected BazaarInventory newInventory() {
        return new BazaarInventory();
    }

    @Override
    protected BazaarPurchase purchase(String purchaseData) throws JSONException {
        return new BazaarPurchase(purchaseData);
    }

    @Override
    protected IllegalStateException busy(String message) {
        return new IllegalStateException(message);
    }

    @Override
    protected void unbindFailed(IllegalArgumentException e) {
        Log.e(TAG, "Could not unbind from the billing service", e);
    }
}
