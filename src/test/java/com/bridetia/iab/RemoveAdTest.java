/*
 * Walks the remove-ads purchase as a user would. The premium icon of a logged-in home screen opens
 * the store-specific remove-ad activity. A subscribe button there launches the store's payment
 * activity through an IntentSender, and that activity's result is fed back through
 * onActivityResult. The store package is installed into Robolectric's package manager with its
 * billing service bound to StoreBillingService, whose paid answer is set per test and reset
 * afterwards. The tests check that an unpaid answer keeps the ads, that a signed purchase counts
 * only when verified with the matching public key, and that a missing store app gives a toast.
 */
package com.bridetia.iab;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.StoreBillingService;
import com.android.vending.billing.StorePurchaseActivity;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.iab.bazaar.BazaarIabHelper;
import com.bridetia.iab.bazaar.BazaarIabResult;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // App (and its ApiService) made after the server address is set
public class RemoveAdTest {

    private static final String NOT_PAID = "پرداخت انجام نشد\u200c :(";

    private BackendServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Reset first so a paid answer set by one test cannot carry into the next.
        StoreBillingService.resetForTest();
        server.stop();
        System.clearProperty("nasim.server");
    }

    private void bazaarBuild() {
        // The tests that call this expect RemoveAdBazaarActivity and the matching store package,
        // while the one that does not expects RemoveAdMyketActivity, so the version name selects
        // the store flow.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0c";
    }

    // the store app is installed and its billing service (the stand-in) answers the app's bind
    private void installStore(String packageName) {
        PackageInfo store = new PackageInfo();
        store.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        // A bind to this package's "BillingService" component gets the binder of a set-up
        // StoreBillingService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(packageName, "BillingService"),
                Robolectric.setupService(StoreBillingService.class).onBind(null));
    }

    private MainActivity startHome() {
        UserSession session = new UserSession(app);
        session.setUserId("1");
        session.setUserNasimId("x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains queued main-thread work so the home screen is settled before any click.
        ShadowLooper.idleMainLooper();
        return main;
    }

    // as the user: the premium icon of the home screen opens the store's remove-ad screen
    private <T extends Activity> T openRemoveAd(Class<T> screen) {
        MainActivity main = startHome();
        main.findViewById(R.id.ic_premium).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started activity is checked before it is built from the same intent, so its extras
        // reach it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // a subscribe button, then the store's payment screen, whose result comes back to the activity as Android does
    private void subscribe(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // The request code comes from the activity's IntentSender request and the payment intent
        // from the application's started-activity queue; the store activity is only created, then
        // its result code and intent are passed back with that request code.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent payment = shadowOf(app).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(StorePurchaseActivity.class, payment).create().get();
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
    }

    @Test
    public void purchaseAnsweredUnpaidKeepsTheAds() {
        installStore("ir.mservices.market");
        RemoveAdMyketActivity activity = openRemoveAd(RemoveAdMyketActivity.class);
        subscribe(activity, R.id.subscribeMonthly);
        assertEquals(NOT_PAID, ShadowToast.getTextOfLatestToast());
        assertFalse(App.adsRemoved);
        assertFalse(new UserSession(app).isPremium());
    }

    @Test
    public void purchasePaidAtTheStoreRemovesTheAdsOnlyWithTheStoresKey() throws Exception {
        bazaarBuild();
        installStore("com.farsitel.bazaar");
        KeyPair storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // purchaseState 0 is in the signed JSON; the signature is SHA1withRSA over its UTF-8
        // bytes, Base64-encoded without line breaks.
        String data = "{\"packageName\":\"com.bridetia\",\"productId\":\"subsYear\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKey.getPrivate());
        signer.update(data.getBytes(Charset.forName("UTF-8")));
        StoreBillingService.setPaidForTest("subsYear", data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));

        // the app's key is a placeholder (no real key exists): the store's signed purchase is not accepted
        RemoveAdBazaarActivity activity = openRemoveAd(RemoveAdBazaarActivity.class);
        subscribe(activity, R.id.subscribeYearly);
        assertEquals(NOT_PAID, ShadowToast.getTextOfLatestToast());
        assertFalse(App.adsRemoved);

        // the store's public key handed to the helper as setupBilling hands the app's
        activity.billingHelper.dispose();
        // The store's public key in its standard encoded form, as Base64 without line breaks.
        activity.billingHelper = new BazaarIabHelper(activity,
                Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP));
        activity.billingHelper.startSetup(new BazaarIabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BazaarIabResult result) {
                // This assertion runs only if setup calls back; idling the main looper below lets
                // a queued callback run before the second purchase.
                assertTrue(result.isSuccess());
            }
        });
        ShadowLooper.idleMainLooper();
        subscribe(activity, R.id.subscribeYearly);
        assertTrue(App.adsRemoved);
        assertTrue(new UserSession(app).isPremium());

        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        // The success dialog keeps the activity open until its restart button is pressed.
        assertFalse(activity.isFinishing());
        success.findViewById(R.id.restart_app).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Once premium is stored, the restarted home screen hides the premium icon.
        assertEquals(View.GONE, main.findViewById(R.id.ic_premium).getVisibility());
    }

    @Test
    public void withoutTheStoreAppTheAppSaysSo() {
        bazaarBuild();
        MainActivity main = startHome();
        main.findViewById(R.id.ic_premium).performClick();
        assertEquals("برنامه بازار روی دستگاهت نصب نیست!", ShadowToast.getTextOfLatestToast());
        // Nothing is started when the store app is missing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
