package com.bridetia.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of a store's in-app billing service (billing API v3), in the shape of the classic IabHelper: binds to the
 * service, reads the subscriptions the user owns and runs the purchase of a subscription. Purchases are checked
 * against the app's base64 RSA public key as the classic Security class does. Bazaar's and Myket's helpers are this
 * client with their store's bind action and package and their own result (R), purchase (P) and inventory (I) types;
 * E is what a helper throws when another async operation is in progress.
 */
public abstract class StoreIabHelper<R extends StoreIabResult, P extends StorePurchase, I extends StoreInventory<P>,
        E extends Exception> {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_SUBS = "subs";

    // the stores' billing response codes
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // the helper's own codes
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    // keys of the service's bundles and of the purchase result
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    // the store helpers' listeners extend these with their own types
    public interface SetupListener<R> {
        void onIabSetupFinished(R result);
    }

    public interface InventoryListener<R, I> {
        void onQueryInventoryFinished(R result, I inventory);
    }

    public interface PurchaseListener<R, P> {
        void onIabPurchaseFinished(R result, P purchase);
    }

    private final String tag;
    private final String bindAction;
    private final String storePackage;

    private final Context context;
    private final String signatureBase64;

    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    private ServiceConnection serviceConnection;
    private IInAppBillingService service;

    private int requestCode;
    private PurchaseListener<R, P> purchaseListener;

    protected StoreIabHelper(Context ctx, String base64PublicKey, String tag, String bindAction, String storePackage) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
        this.tag = tag;
        this.bindAction = bindAction;
        this.storePackage = storePackage;
    }

    /** The store's result of an operation. */
    protected abstract R result(int response, String message);

    protected abstract I newInventory();

    /** The store's purchase read from its INAPP_PURCHASE_DATA JSON. */
    protected abstract P purchase(String purchaseData) throws JSONException;

    /** What is thrown when an async operation is started while another one is in progress. */
    protected abstract E busy(String message);

    /** Tells that unbinding from the billing service failed (the helper is disposed of already). */
    protected abstract void unbindFailed(IllegalArgumentException e) throws E;

    /**
     * Binds to the store's billing service and checks that it supports subscriptions; the listener gets the outcome.
     * Without the store (nothing to bind) the setup fails with "Billing service unavailable on device.".
     */
    public void startSetup(final SetupListener<R> listener) {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (setupDone) return;  // connected again after the service went away
                if (service == null) {
                    listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(result(response,
                                "Error checking for billing v3 subscription support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(result(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(bindAction);
        serviceIntent.setPackage(storePackage);
        boolean bound;
        try {
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(tag, "Not allowed to bind to the billing service", e);
            bound = false;
        }
        if (!bound) {
            listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the billing service; a query still running then ends without calling its listener. The helper is
     * disposed of in any case; unbindFailed tells that unbinding failed.
     */
    public void dispose() throws E {
        setupDone = false;
        ServiceConnection connection = serviceConnection;
        disposed = true;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                unbindFailed(e);
            }
        }
    }

    /**
     * Starts the purchase of the subscription {@code sku}: the store's payment screen is started for a result with
     * {@code requestCode}, which the activity hands to {@link #handleActivityResult}; the listener then gets the
     * outcome.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener<R, P> listener,
                                   String extraData) throws E {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_SUBS,
                    extraData);
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = response == BILLING_RESPONSE_RESULT_OK
                    ? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
            if (pendingIntent == null) {
                flagEndAsync();
                listener.onIabPurchaseFinished(result(
                        response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                        "Unable to buy item"), null);
                return;
            }
            this.requestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(result(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            purchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(result(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the result of the store's payment screen (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE) and
     * hands it to the purchase listener. Returns false for a result that isn't the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;

        PurchaseListener<R, P> listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "User canceled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(result(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
            return true;
        }
        if (data == null || data.getExtras() == null) {
            listener.onIabPurchaseFinished(result(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(result(responseCode, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (purchaseData == null || dataSignature == null) {
            listener.onIabPurchaseFinished(result(IABHELPER_BAD_RESPONSE,
                    "IAB returned null purchaseData or dataSignature"), null);
            return true;
        }
        P purchase;
        try {
            purchase = purchase(purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(result(IABHELPER_BAD_RESPONSE,
                    "Failed to parse purchase data."), null);
            return true;
        }
        if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(result(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Reads the subscriptions the user owns (getPurchases "subs") off the main thread; the listener gets the outcome
     * on the main thread. Before a successful setup the listener gets a failure at once.
     */
    public void queryInventoryAsync(InventoryListener<R, I> listener) throws E {
        checkNotDisposed();
        if (!setupDone) {
            listener.onQueryInventoryFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "IAB helper is not set up. Can't perform operation: queryInventory"), null);
            return;
        }
        flagStartAsync("refresh inventory");
        new QueryInventoryTask(service, context.getPackageName(), listener).execute();
    }

    /** Ends the async operation in progress, so that another one may start. */
    public void flagEndAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    private void flagStartAsync(String operation) throws E {
        if (asyncInProgress) {
            throw busy("Can't start async operation (" + operation
                    + ") because another async operation(" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private class QueryInventoryTask extends AsyncTask<Void, Void, Void> {

        private final IInAppBillingService service;
        private final String packageName;
        private final InventoryListener<R, I> listener;
        private final I inventory = newInventory();
        private R result;

        QueryInventoryTask(IInAppBillingService service, String packageName, InventoryListener<R, I> listener) {
            this.service = service;
            this.packageName = packageName;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                result = queryPurchases(service, packageName, inventory);
            } catch (RemoteException e) {
                result = result(IABHELPER_REMOTE_EXCEPTION,
                        "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = result(IABHELPER_BAD_RESPONSE,
                        "Error parsing JSON response while refreshing inventory.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (disposed) return;
            flagEndAsync();
            listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
        }
    }

    private R queryPurchases(IInAppBillingService service, String packageName,
                             I inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_SUBS, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return result(response, "Error refreshing inventory (querying owned items).");
            }
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return result(IABHELPER_BAD_RESPONSE,
                        "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (purchaseDataList == null || signatureList == null || signatureList.size() < purchaseDataList.size()) {
                return result(IABHELPER_BAD_RESPONSE,
                        "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                if (verifyPurchase(signatureBase64, purchaseData, signatureList.get(i))) {
                    inventory.addPurchase(purchase(purchaseData));
                } else {
                    Log.w(tag, "Purchase signature verification FAILED. Not adding item: " + purchaseData);
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));

        if (verificationFailed) {
            return result(IABHELPER_VERIFICATION_FAILED,
                    "Error refreshing inventory (querying owned items).");
        }
        return result(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Checks the store's signature of {@code signedData} (SHA1withRSA) with the app's base64 X.509 RSA public key, as
     * the classic Security class does. Missing data, an unusable key or a bad signature fail the check.
     */
    private boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(tag, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(Charset.forName("UTF-8")));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(tag, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.e(tag, "Purchase verification failed: " + e);
            return false;
        }
    }

    private static int getResponseCode(Bundle bundle) {
        if (bundle == null) return IABHELPER_BAD_RESPONSE;
        Object o = bundle.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;  // as the classic client: no code means OK
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Unknown";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            default: return code + ":Unknown";
        }
    }
}
