/*
 * Starts MainActivity under Robolectric with native graphics against a BackendServer whose url is
 * published in "nasim.server", and checks where the activity routes. With no stored session it
 * goes to LoginActivity, and with one it shows the home MainFragment with a two-page pager. A
 * notification extra opens NotificationsFragment, and back returns to the tab root. Two tests also
 * draw the window's decor view into PNG files under target/screens.
 */
package com.bridetia.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridetia.R;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.auth.LoginActivity;
import com.bridetia.view.fragment.feed.MainFragment;
import com.bridetia.view.fragment2.NotificationsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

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

    static void screenshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap throws on a zero size, which a view that
        // has not been laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; mkdirs does nothing if the
        // folder exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void loggedOutStartOpensLogin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts login for a result, so the intent is read from the for-result queue.
        Intent next = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Each of the 100 rounds advances the main looper by 20 ms and sleeps 20 ms, about two
        // seconds in all.
        for (int frame = 0; frame < 100; frame++) { // Glide decodes the background pattern off the main thread, then fades it in
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        screenshot(login, "start");
    }

    @Test
    public void loggedInStartShowsHomeWithChatsAndFollowing() throws Exception {
        MainActivity activity = startLoggedIn(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(activity.fragmentNavigator.getCurrentFrag() instanceof MainFragment);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The home pager holds exactly two pages.
        assertEquals(2, pager.getAdapter().getCount());
        screenshot(activity, "home");
    }

    private MainActivity startLoggedIn(Intent intent) {
        // A stored user id and nasim id are what make the session count as logged in.
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId("1");
        session.setUserNasimId("x");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void notificationExtraOpensTheScreenItNames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fromNotification", true);
        intent.putExtra("gotoNotificationFragment", true);
        MainActivity activity = startLoggedIn(intent);
        assertTrue(activity.getCurrentFragment() instanceof NotificationsFragment);
    }

    @Test
    public void backOnAPushedScreenReturnsToTheTabsRoot() {
        MainActivity activity = startLoggedIn(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        activity.openFragment(new NotificationsFragment());
        ShadowLooper.idleMainLooper();
        // Back on a pushed screen must return to the tab's root instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);
        assertTrue(!activity.isFinishing());
    }
}
