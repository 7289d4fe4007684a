/*
 * Checks the pass-code lock in three steps. It is turned on from privacy settings through
 * ResetPassCodeActivity, after which PassCodeActivity guards that settings row. Locking from the
 * home screen makes a fresh MainActivity ask for the code. Before each test a user is logged in on
 * the stub server and in UserSession, so MainActivity opens logged in. Results from the keypad
 * screens are passed back to MainActivity by hand.
 */
package com.bridetia.view.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.fragment.detail.PrivacySettingsFragment;
import com.bridetia.view.fragment.feed.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.bridetia.view.activity.auth.LoginActivityTest.logIn;
import static com.bridetia.view.activity.auth.LoginActivityTest.openSettings;
import static com.bridetia.view.activity.auth.LoginActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class PassCodeActivityTest {

    private BackendServer server;
    private UserSession session;

    @Before
    public void logInOnTheBackend() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        logIn(server, "+989121111111", "Sara");
        session = new UserSession(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * The keypad rows hold 1 to 9 at adapter positions 0 to 8 and 0 at position 10: "1234" taps
     * rows 0, 1, 2, 3, and "0" taps row 10.
     */
    private static void press(PassCodeActivity keypad, String digits) {
        for (char c : digits.toCharArray())
            tapRow(keypad.findViewById(R.id.rv_pass_code), c == '0' ? 10 : c - '1');
    }

    @Test
    public void passCodeTurnedOnInPrivacySettingsByEnteringItTwiceThenGuardsThatScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettings(main);
        View settingsList = main.getCurrentFragment().getView().findViewById(R.id.rv_profile);
        // Lets the settings list bind its rows, so row 2, the entry leading to privacy settings,
        // has a view holder to tap.
        ShadowLooper.idleMainLooper();
        tapRow(settingsList, 2);
        View privacy = main.getCurrentFragment().getView();
        privacy.findViewById(R.id.pass_code_lock).performClick();

        // Turning the lock on starts ResetPassCodeActivity for a result. The switch and the
        // session change only once that result is delivered.
        ShadowActivity.IntentForResult reset = shadowOf(main).getNextStartedActivityForResult();
        ResetPassCodeActivity newCode = Robolectric.buildActivity(ResetPassCodeActivity.class, reset.intent).setup().get();
        press(newCode, "1234");
        // A mismatched confirmation keeps the screen open with a toast. The single matching entry
        // after it is enough for RESULT_OK, so the first code was kept.
        press(newCode, "1243");
        assertEquals("رمزهای وارد شده یکسان نیست!", ShadowToast.getTextOfLatestToast());
        assertFalse(newCode.isFinishing());
        press(newCode, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(newCode).getResultCode());
        shadowOf(main).receiveResult(reset.intent, Activity.RESULT_OK, null);
        assertTrue(((SwitchCompat) privacy.findViewById(R.id.switch_pass_code_lock)).isChecked());
        assertTrue(session.isPassCodeEnabled());
        assertEquals("1234", session.getPassCode());

        // With the lock on, the same row now starts PassCodeActivity first and shows privacy
        // settings only after a passing result.
        main.onBackPressed();
        tapRow(settingsList, 2);
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PassCodeActivity.class.getName(), gate.intent.getComponent().getClassName());
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class, gate.intent).setup().get();
        press(passCode, "4321"); // the same digits in another order
        // The digits must match in order; a wrong entry leaves the gate open for another try.
        assertFalse(passCode.isFinishing());
        press(passCode, "1234");
        shadowOf(main).receiveResult(gate.intent, shadowOf(passCode).getResultCode(), null);
        assertTrue(main.getCurrentFragment() instanceof PrivacySettingsFragment);
    }

    @Test
    public void homeLockIconLocksTheAppAndTheNextStartAsksThePassCode() {
        // Set before MainActivity is built, so the home screen shows its lock icon from the start.
        session.setPassCode("1234");
        session.setPassCodeEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView lock = (TextView) main.getCurrentFragment().getView().findViewById(R.id.ic_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertTrue(session.isLocked());

        // A second MainActivity plays the next start: with the session locked, it asks
        // PassCodeActivity first.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(again).getNextStartedActivityForResult();
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class, ask.intent).setup().get();
        press(passCode, "9999");
        // A wrong code vibrates for 150 ms and clears the field for a fresh entry.
        assertEquals(150, shadowOf((Vibrator) passCode.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("", ((TextView) passCode.findViewById(R.id.edit_pass_code)).getText().toString());
        assertFalse(passCode.isFinishing());

        press(passCode, "1234");
        // A right code clears the locked flag before the result reaches MainActivity.
        assertFalse(session.isLocked());
        shadowOf(again).receiveResult(ask.intent, shadowOf(passCode).getResultCode(), null);
        assertTrue(again.getCurrentFragment() instanceof MainFragment);
    }
}
