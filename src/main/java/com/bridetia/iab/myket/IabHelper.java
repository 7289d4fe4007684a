package com.bridetia.iab.myket;

import android.content.Context;

import com.bridetia.iab.StoreIabHelper;

import org.json.JSONException;

/**
 * Client of Myket's in-app billing service (billing API v3), in the shape of the classic IabHelper: binds to the
 * service, reads the subscriptions the user owns and runs the purchase of a subscription (see
 * {@link StoreIabHelper}). Starting an operation while another one runs, or a failed unbind, throws IabException.
 */
public class IabHelper extends StoreIabHelper<IabResult, MyketPurchase, Inventory, IabHelper.IabException> {

    /** An operation that can't be done now: another async operation is in progress, or unbinding failed. */
    public static class IabException extends Exception {
        IabException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener extends SetupListener<IabResult> {
    }

    public interface QueryInventoryFinishedListener extends InventoryListener<IabResult, Inventory> {
    }

    public interface OnPurchaseFinishedListener extends PurchaseListener<IabResult, MyketPurchase> {
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey, "MyketIabHelper", "ir.mservices.market.InAppBillingService.BIND", "ir.mservices.market");
    }

    @Override
    protected IabResult result(int response, String message) {
        return new IabResult(response, message);
    }

    @Override
    protected Inventory newInventory() {
        return new Inventory();
    }

    @Override
    protected MyketPurchase purchase(String purchaseData) throws JSONException {
        return new MyketPurchase(purchaseData);
    }

    @Override
    protected IabException busy(String message) {
        return new IabException(message);
    }

    @Override
    protected void unbindFailed(IllegalArgumentException e) throws IabException {
        throw new IabException("Could not unbind from the billing service: " + e.getMessage());
    }
}
