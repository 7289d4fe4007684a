/*
 * Walks LoginActivity through a stub backend: picking a country code, accepting terms, asking for
 * the SMS permission, getting the code from a simulated SMS broadcast or by typing it, rejected
 * numbers and wrong codes, resending by call after the countdown, and setting a name. Its public
 * static helpers (waitFor, api, register, logIn, openSettings, tapRow) are reused by the other
 * activity tests. Those tests rely on the helpers seeding the server and UserSession before any
 * screen is built. Each test gets a fresh server, whose address is published in a system property
 * and cleared afterwards.
 */
package com.bridetia.view.activity.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.ApiServiceFactory;
import com.bridetia.api.actions.OkHttpClientFactory;
import com.bridetia.api.actions.RetrofitFactory;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.other.TermsActivity;
import com.bridetia.view.activity.selection.SelectCountryCodeActivity;
import com.bridetia.view.fragment.feed.MainFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class LoginActivityTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /** Runs the main looper (and its clock) until done holds, while the app's io threads answer. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Each round advances the main looper's clock by 10 ms, so delayed posts such as countdown
        // ticks fire as the loop runs. On timeout it fails with the latest toast text, which shows
        // what the app last told the user.
        while (!done.call()) {
            assertTrue("timed out; toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    public static ApiService api() {
        // Builds a new client through the same factory chain on each call: module, OkHttp client,
        // Retrofit, then the service. It is used to seed the stub outside any screen.
        ApiModule module = new ApiModule();
        return ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
    }

    /** A user of this number on the server, with this name. */
    public static UserModel register(BackendServer server, String mobile, String name) {
        ApiService api = api();
        // Each blockingFirst waits for its reply, so the code exists on the stub before sentCode
        // reads it, and the user is verified before its profile is updated.
        api.login(mobile, "sms").blockingFirst();
        UserModel user = api.verifyLogin(mobile, server.sentCode(mobile)).blockingFirst().get(0);
        api.updateProfile(user.getUserNasimID(), "", name, "", "").blockingFirst();
        return user;
    }

    /** Logs this number in on the server and keeps the user in the session, as LoginActivity does. */
    public static UserModel logIn(BackendServer server, String mobile, String name) {
        // Must run before MainActivity is built. A test that leaves the session empty sees
        // MainActivity start LoginActivity instead, as the first test below shows.
        UserModel user = register(server, mobile, name);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId(user.getUserID());
        session.setUserNasimId(user.getUserNasimID());
        session.setUserDisplayName(name);
        return user;
    }

    /** The profile tab's settings icon, once the own profile has loaded. */
    public static void openSettings(MainActivity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        // The icon is looked up in the fragment that is current right after the tab tap, and it
        // stays hidden until loading ends.
        View settings = main.getCurrentFragment().getView().findViewById(R.id.ic_settings);
        waitFor(() -> settings.getVisibility() == View.VISIBLE);
        settings.performClick();
    }

    /** Taps row i of the recycler view. */
    public static void tapRow(View recyclerView, int i) {
        ((RecyclerView) recyclerView).findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    // an SMS-DELIVER PDU (3GPP 23.040) in UCS2, as the radio hands it to SMS_RECEIVED
    private static byte[] smsPdu(String from, String body) {
        // Builds the PDU in order: sender digit count and address type, the digits as swapped
        // semi-octets, protocol and UCS2 coding, seven fixed bytes, then the UTF-16BE body
        // preceded by its byte count.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: eight for "98300040", which are packed into
        // four bytes below.
        pdu.write(from.length());
        // Address type for an international number.
        pdu.write(0x91);
        // Digits are taken in pairs with their order swapped inside each byte: "98300040" gives
        // 0x89, 0x03, 0x00, 0x04. An odd "123" is padded to "123F" and gives 0x21, 0xF3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS2
        pdu.write(new byte[]{0x71, 0x01, 0x21, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // With UCS2 the user-data length is a byte count, two per character in the basic plane.
        // write(int) keeps only the low eight bits, so the body must stay within 255 bytes.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstLoginFromALoggedOutStartWithTheCodeTheSmsBrings() throws Exception {
        // Nothing is stored in the session beforehand, so MainActivity starts logged out and asks
        // for LoginActivity for a result. The session is read again after the flow.
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult loginRequest = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginRequest.intent).setup().get();

        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed back to the login screen by hand.
        login.findViewById(R.id.countryCodeTx).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SelectCountryCodeActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectCountryCodeActivity picker = Robolectric.buildActivity(SelectCountryCodeActivity.class, pick.intent).setup().get();
        tapRow(picker.findViewById(R.id.rv_codes), 1); // Afghanistan, +93
        shadowOf(login).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // With the +93 picked above, these digits make the number +937001234567 used below.
        type(login, R.id.edit_phone, "7001234567");
        login.findViewById(R.id.terms).performClick();
        login.findViewById(R.id.email_phone_next).performClick();
        // the app asks first, then the system's RECEIVE_SMS dialog, which the user allows
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertEquals(1234, shadowOf(login).getLastRequestedPermission().requestCode);
        // Robolectric only records the request, so the grant and the callback with the same
        // request code 1234 are made by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        login.onRequestPermissionsResult(1234, new String[]{Manifest.permission.RECEIVE_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});

        final String mobile = "+937001234567";
        // The code screen appears only once the server has issued a code, and the resend label
        // starts at the two-minute countdown.
        waitFor(() -> server.sentCode(mobile) != null && shown(login, R.id.enter_code));
        assertEquals("ارسال مجدد کد تا 02:00", ((TextView) login.findViewById(R.id.resendCode)).getText().toString());

        // The code travels inside the SMS body text, sent as an ordered SMS_RECEIVED broadcast.
        // The screen must pick it out and fill editCode, which moves it on to the name step.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{smsPdu("98300040", "کد ورود شما به نسیم: " + server.sentCode(mobile))});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
        waitFor(() -> shown(login, R.id.set_name));
        assertEquals(server.sentCode(mobile), ((EditText) login.findViewById(R.id.editCode)).getText().toString());

        type(login, R.id.edit_name, "Sara");
        login.findViewById(R.id.set_name_next).performClick();
        // Finishing marks success; the result code and the session are checked only after it.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Sara", session.getDisplayName());
        assertTrue(session.isLoggedIn());

        // The login result is delivered back to MainActivity by hand, which then shows the feed
        // fragment.
        shadowOf(main).receiveResult(loginRequest.intent, Activity.RESULT_OK, null);
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        // the push token reaches the server only under the session's token (the server's secure id of this user)
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(server.pushToken(mobile)));
    }

    @Test
    public void invalidNumberOrWrongCodeKeepTheUserThereAndTheCodeCanBeResentByCall() throws Exception {
        // Granted up front, so unlike the first test no permission dialog stands between the next
        // tap and the code request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login.findViewById(R.id.terms).performClick();

        // Nine digits after the default +98 are rejected on the device: the toast appears at once
        // and no code reaches the server.
        type(login, R.id.edit_phone, "912123456");
        login.findViewById(R.id.email_phone_next).performClick();
        assertEquals("شماره موبایل معتبر وارد کن!", ShadowToast.getTextOfLatestToast());
        assertNull(server.sentCode("+98912123456"));

        // The stub refuses this number, so the error comes back from the server. The extra 200 ms
        // lets the screen settle before checking that it stayed on the number step.
        server.blockNumber("+989120000000");
        type(login, R.id.edit_phone, "9120000000");
        login.findViewById(R.id.email_phone_next).performClick();
        waitFor(() -> "دسترسی شما به نسیم موقتاً محدود شده!".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(shown(login, R.id.set_email_phone));
        // The terms link starts TermsActivity, and building it checks that this screen opens from
        // that intent.
        login.findViewById(R.id.termsTx).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        Robolectric.buildActivity(TermsActivity.class, terms).setup();

        final String mobile = "+989121234567";
        type(login, R.id.edit_phone, "9121234567");
        login.findViewById(R.id.email_phone_next).performClick();
        waitFor(() -> server.sentCode(mobile) != null && shown(login, R.id.enter_code));
        String smsCode = server.sentCode(mobile);
        // Picks a five-digit code certain to differ from the real one: 22222 when the sent code is
        // 11111, otherwise 11111. Typing alone triggers the check; no button is pressed.
        type(login, R.id.editCode, smsCode.equals("11111") ? "22222" : "11111");
        waitFor(() -> "کد وارد شده صحیح نیست!".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(shown(login, R.id.enter_code));
        assertFalse(login.isFinishing());

        // after the two-minute countdown the code can be asked again, this time by a call
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertEquals("ارسال مجدد کد فعالسازی", ((TextView) login.findViewById(R.id.resendCode)).getText().toString());
        login.findViewById(R.id.resendCode).performClick();
        // Resending opens a dialog whose get_call button asks for the code by call. The wait needs
        // the call's code to differ from the SMS code, so the old code cannot satisfy it.
        Dialog verifyType = ShadowDialog.getLatestDialog();
        verifyType.findViewById(R.id.get_call).performClick();
        waitFor(() -> !smsCode.equals(server.sentCode(mobile)) && shown(login, R.id.enter_code));
        type(login, R.id.editCode, server.sentCode(mobile));
        waitFor(() -> shown(login, R.id.set_name));

        // the number was sent twice: no receiver of the code is left once the screen is gone
        screen.destroy();
        // A code broadcast after destroy must leave editCode as it was; a receiver still
        // registered from either send would overwrite it with 55555.
        Intent code = new Intent("CODE_BROADCAST");
        code.putExtra("INTENT_CODE", "55555");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(code);
        ShadowLooper.idleMainLooper();
        assertEquals(server.sentCode(mobile), ((EditText) login.findViewById(R.id.editCode)).getText().toString());
    }
}
