/*
 * Robolectric tests of the ad card on the second bottom-navigation tab, run against a local stub
 * backend whose URL is put in a system property before the lazily made app reads it. Each test
 * fills the session, builds MainActivity and taps that tab. The first waits for the server's ad
 * and checks that tapping it starts a view intent for its link. The second holds the ad request on
 * a test scheduler until the activity is destroyed, then checks that the late answer leaves the
 * card as it was.
 */
package com.bridetia.view.fragment2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bridetia.R;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // App (and its ApiService) made after the server address is set
public class DashboardAdTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        // The URL is read from the started server, so the property holds the address it actually
        // listens on.
        System.setProperty("nasim.server", server.url());
    }

    @After
    public void stopServer() {
        // Clears the I/O scheduler handler installed by the second test so it cannot reach later
        // tests.
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty("nasim.server");
    }

    @Test
    public void adCardFromTheServerOpensItsLink() throws Exception {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId("1");
        session.setUserNasimId("x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        // Runs the tasks posted by the tab click so the dashboard is attached and the ad card can
        // be found.
        ShadowLooper.idleMainLooper();
        View adCard = main.findViewById(R.id.ad_card);
        // The ad arrives from a real request off the main thread, so the loop keeps running posted
        // main-thread work every 20 ms for up to 10 seconds; if the card never shows, the
        // assertions below fail.
        long deadline = System.currentTimeMillis() + 10000;
        while (adCard.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        adCard.performClick();
        // The click is expected to have started exactly this intent, which Robolectric records
        // instead of launching.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://t.me/nasim_app", link.getDataString());
    }

    @Test
    public void anAdAnsweredAfterTheScreenIsGoneIsNotLoaded() throws Exception {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId("1");
        session.setUserNasimId("x");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestScheduler network = new TestScheduler(); // the ad request waits until the screen is gone
        // Every later Schedulers.io() call gets the test scheduler, so work started during setup
        // above is unaffected and only the tab's ad request is held.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        ((ViewGroup) controller.get().findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        View adCard = controller.get().findViewById(R.id.ad_card);
        // Saved before the answer arrives, so the final check shows the answer changed nothing.
        int before = adCard.getVisibility();
        controller.pause().stop().destroy();
        // Runs the held request only now, after the activity is destroyed.
        network.triggerActions();
        // Delivers whatever the answer posted back to the main thread before the visibility is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(before, adCard.getVisibility());
    }
}
