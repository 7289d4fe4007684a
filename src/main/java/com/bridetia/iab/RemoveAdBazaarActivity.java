/*
 * Subscription screen that buys ad removal through BazaarIabHelper. onCreate injects the session
 * and API client, styles the window and calls setupBilling. setupBilling creates the helper and,
 * once setup reports back, queries the inventory to set isPremium. Either subscribe button
 * launches a purchase flow with request code 1001. The result returns through onActivityResult to
 * the helper and ends in purchaseListener, where a monthly or yearly purchase marks ads as removed
 * and shows the success dialog. onDestroy disposes the helper and clears the field.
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
import com.bridetia.iab.bazaar.BazaarIabHelper;
import com.bridetia.iab.bazaar.BazaarIabResult;
import com.bridetia.iab.bazaar.BazaarInventory;
import com.bridetia.iab.bazaar.BazaarPurchase;
import com.bridetia.view.activity.BaseActivity;

import javax.inject.Inject;

public class RemoveAdBazaarActivity extends BaseActivity {

    @Inject
    UserSession database;

    @Inject
    ApiService apiClient;

    BazaarIabHelper billingHelper;
    /**
     * Set only by inventoryListener, and true only when the queried inventory holds a "subsYear"
     * purchase.
     */
    boolean isPremium = false;

    /**
     * Runs from the setup callback. A failed query only logs, which leaves isPremium at its
     * previous value, false at first.
     */
    BazaarIabHelper.QueryInventoryFinishedListener
            inventoryListener = new BazaarIabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(BazaarIabResult result, BazaarInventory inventory) {
            Log.d("RemoveAD", "Query inventory finished.");
            // Is it a failure?
            if (result.isFailure()) {
                Log.d("RemoveAD", "Failed to query inventory: " + result);
                return;
            }


            Log.d("RemoveAD", "Query inventory was successful.");

            isPremium = inventory.hasPurchase("subsYear");

            Log.d("RemoveAD", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));

            Log.d("RemoveAD", "Initial inventory query finished; enabling main UI.");

        }
    };

    /**
     * Receives the outcome of a launched purchase flow. A failed result shows an error toast and
     * grants nothing. A successful result whose sku is "subsMonth" or "subsYear" grants premium
     * and then shows the success dialog. An exception thrown while handling, for example from
     * grantPremium or getSku, is caught and answered with a generic error toast.
     */
    BazaarIabHelper.OnPurchaseFinishedListener purchaseListener
            = new BazaarIabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BazaarIabResult result, BazaarPurchase purchase) {
            try {
                if (result.isFailure()) {
                    Log.d("RemoveAD", "Error purchasing: " + result);
                    NasimHelper.showToast(RemoveAdBazaarActivity.this, "پرداخت انجام نشد‌ :(");
                    return;
                } else if (purchase.getSku().equals("subsYear") || purchase.getSku().equals("subsMonth")) {
                    grantPremium();
                    IabLauncher.showSuccessDialog(RemoveAdBazaarActivity.this);
                    return;
                }

            } catch (Exception e) {
                NasimHelper.showToast(RemoveAdBazaarActivity.this, "مشکلی بوجود آمد،‌لطفا بعدا تلاش کنید.");
                e.printStackTrace();
            }
        }
    };

    /**
     * Must run before the purchase buttons or onActivityResult touch billingHelper, since they
     * dereference it. The inventory query is made inside the setup callback, so it is issued only
     * after setup has reported a result.
     */
    private void setupBilling() {

        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "YOUR_BAZAAR_RSA_PUBLIC_KEY";
        billingHelper = new BazaarIabHelper(this, base64EncodedPublicKey);


        billingHelper.startSetup(new BazaarIabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BazaarIabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("RemoveAD", "Problem setting up In-app Billing: " + result);
                }


                billingHelper.queryInventoryAsync(inventoryListener);
            }
        });
    }

    /**
     * Stores the flag through UserSession and also sets the static App.adsRemoved, so the change
     * shows up in both places.
     */
    private void grantPremium() {
        database.setAdsRemoved(true);
        App.adsRemoved = true;
    }

    /**
     * Each activity result is offered to the helper so it can match the purchase flow it started.
     * Results the helper does not claim are passed to the superclass.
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

        // setStatusBarColor and these layout flags are applied only on API 21 and above, so older
        // devices keep the default window.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Lets the layout extend under the now-transparent status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_remove_ad);

        ImageView bg = (ImageView) findViewById(R.id.background);
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.pattern))
                .centerCrop()
                .into(bg);
        // MULTIPLY tints the centre-cropped pattern image with the softBlue color.
        bg.setColorFilter(ContextCompat.getColor(this, R.color.softBlue), PorterDuff.Mode.MULTIPLY);

        // Runs before the buttons are wired, so billingHelper is already assigned by the time any
        // click can reach it.
        setupBilling();

        ((Button) findViewById(R.id.subscribeMonthly)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears any pending async-operation mark on the helper before a new purchase
                    // flow is started.
                    if (billingHelper != null) billingHelper.flagEndAsync();

                    // Both buttons share request code 1001, the payload and purchaseListener; only
                    // the sku differs.
                    billingHelper.launchPurchaseFlow(RemoveAdBazaarActivity.this,
                            "subsMonth", 1001, purchaseListener, "myPayLoad");
                } catch (Exception e) {
                    e.printStackTrace();
                    NasimHelper.showToast(RemoveAdBazaarActivity.this, "مشکلی بوجود آمد،‌لطفا بعدا تلاش کنید.");
                }
            }
        });


        ((Button) findViewById(R.id.subscribeYearly)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (billingHelper != null) billingHelper.flagEndAsync();

                    billingHelper.launchPurchaseFlow(RemoveAdBazaarActivity.this,
                            "subsYear", 1001, purchaseListener, "myPayLoad");
                } catch (Exception e) {
                    e.printStackTrace();
                    NasimHelper.showToast(RemoveAdBazaarActivity.this, "مشکلی بوجود آمد،‌لطفا بعدا تلاش کنید.");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper is disposed only if setupBilling created it. Nulling the field afterwards
        // lets the click handlers' null checks see that it is gone.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }
}
