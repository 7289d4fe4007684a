/*
 * Subscription screen that buys ad removal through the myket IabHelper, built the same way as the
 * Bazaar screen. onCreate injects dependencies, styles the window and calls setupBilling, which
 * starts the helper and then queries inventory once setup reports back. The subscribe buttons
 * launch purchase flows with request code 1001, and onActivityResult hands the results to the
 * helper, leading to purchaseListener. Unlike the Bazaar screen, the inventory result sets no
 * state. queryInventoryAsync and dispose may throw the checked IabHelper.IabException, which is
 * caught and printed here.
 */
package com.bridetia.iab;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.iab.myket.IabHelper;
import com.bridetia.iab.myket.IabResult;
import com.bridetia.iab.myket.Inventory;
import com.bridetia.iab.myket.MyketPurchase;
import com.bridetia.view.activity.BaseActivity;

import javax.inject.Inject;

public class RemoveAdMyketActivity extends BaseActivity {

    @Inject
    UserSession database;

    @Inject
    ApiService apiClient;

    IabHelper billingHelper;

    /**
     * Runs from the setup callback and only logs the result; success and failure both leave the
     * activity state unchanged.
     */
    IabHelper.QueryInventoryFinishedListener
            inventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("RemoveAD", "Query inventory finished.");
            // Is it a failure?
            if (result.isFailure()) {
                Log.d("RemoveAD", "Failed to query inventory: " + result);
                return;
            }


            Log.d("RemoveAD", "Query inventory was successful.");

            Log.d("RemoveAD", "Initial inventory query finished; enabling main UI.");

        }
    };

    /**
     * Gets the outcome of a purchase flow. A failure shows an error toast. A success with sku
     * "subsMonth" or "subsYear" grants premium and shows the success dialog from IabLauncher. Any
     * exception thrown while handling the result is caught and turned into a generic error toast.
     */
    IabHelper.OnPurchaseFinishedListener purchaseListener
            = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, MyketPurchase purchase) {
            try {
                if (result.isFailure()) {
                    Log.d("RemoveAD", "Error purchasing: " + result);
                    NasimHelper.showToast(RemoveAdMyketActivity.this, "پرداخت انجام نشد‌ :(");
                    return;
                } else if (purchase.getSku().equals("subsYear") || purchase.getSku().equals("subsMonth")) {
                    grantPremium();
                    IabLauncher.showSuccessDialog(RemoveAdMyketActivity.this);
                    return;
                }

            } catch (Exception e) {
                NasimHelper.showToast(RemoveAdMyketActivity.this, "مشکلی بوجود آمد،‌لطفا بعدا تلاش کنید.");
                e.printStackTrace();
            }
        }
    };

    /**
     * Assigns billingHelper, which the buttons, onActivityResult and onDestroy all rely on, so
     * onCreate calls it before wiring the buttons. The inventory query starts inside the setup
     * callback, after setup reports success or failure.
     */
    private void setupBilling() {

        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "YOUR_MYKET_RSA_PUBLIC_KEY";
        billingHelper = new IabHelper(this, base64EncodedPublicKey);


        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("RemoveAD", "Problem setting up In-app Billing: " + result);
                }


                // queryInventoryAsync declares IabHelper.IabException here, so the callback must
                // catch it. A thrown exception is only printed.
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the flag in UserSession and mirrors it in the static App.adsRemoved.
     */
    private void grantPremium() {

        database.setAdsRemoved(true);
        App.adsRemoved = true;
    }

    /**
     * The helper sees each result first so it can match its own purchase request. Results it does
     * not claim go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("RemoveAD", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ((App) getApplication()).getAppComponent().inject(this);

        // Status-bar color and layout flags are applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Lets the layout draw under the transparent status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_remove_ad);

        ImageView bg = (ImageView) findViewById(R.id.background);
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.pattern))
                .centerCrop()
                .into(bg);
        // Tints the pattern background with softBlue using MULTIPLY.
        bg.setColorFilter(ContextCompat.getColor(this, R.color.softBlue), PorterDuff.Mode.MULTIPLY);

        setupBilling();

        ((Button) findViewById(R.id.subscribeMonthly)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears any pending async-operation mark on the helper before starting a new
                    // flow.
                    if (billingHelper != null) billingHelper.flagEndAsync();

                    // Request code 1001 and the payload are the same for both buttons; only the
                    // sku changes.
                    billingHelper.launchPurchaseFlow(RemoveAdMyketActivity.this,
                            "subsMonth", 1001, purchaseListener, "myPayLoad");
                } catch (Exception e) {
                    e.printStackTrace();
                    NasimHelper.showToast(RemoveAdMyketActivity.this, "مشکلی بوجود آمد،‌لطفا بعدا تلاش کنید.");
                }
            }
        });


        ((Button) findViewById(R.id.subscribeYearly)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (billingHelper != null) billingHelper.flagEndAsync();

                    billingHelper.launchPurchaseFlow(RemoveAdMyketActivity.this,
                            "subsYear", 1001, purchaseListener, "myPayLoad");
                } catch (Exception e) {
                    e.printStackTrace();
                    NasimHelper.showToast(RemoveAdMyketActivity.this, "مشکلی بوجود آمد،‌لطفا بعدا تلاش کنید.");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes only a helper that setupBilling created. dispose declares
        // IabHelper.IabException, which is printed and does not stop teardown.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IabHelper.IabException e) {
                e.printStackTrace();
            }
        }
        // Nulled after disposal so the click handlers' null checks see that the helper is gone.
        billingHelper = null;
    }
}
