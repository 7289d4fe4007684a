/*
 * Drives the main feed against a local stub backend. A user is created and a text post seeded
 * through a separate ApiService, and the session is filled so MainActivity opens logged in. Five
 * taps on the first card's copy icon must then bring up one dialog, whose image loads from the
 * server and opens a link when tapped. Each test gets its own server, started in startServer and
 * stopped in stopServer.
 */
package com.bridetia.view.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.ApiServiceFactory;
import com.bridetia.api.actions.OkHttpClientFactory;
import com.bridetia.api.actions.RetrofitFactory;
import com.bridetia.app.App;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.feed.TextCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // App (and its ApiService) made after the server address is set
public class SponsorAdTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        // The field is static, so it would otherwise carry a value over from an earlier test run
        // in the same JVM.
        App.actionCounter = 0;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Polls done for up to ten seconds, running due main-looper tasks so results posted from
     * background threads get delivered, and sleeping 20 ms between checks so those threads can
     * work. On timeout it returns without failing, and the assertion after each call reports the
     * problem instead.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void everyFifthCopyShowsTheSponsorAdWhichOpensItsLink() throws Exception {
        ApiModule module = new ApiModule();
        ApiService api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        // Seeds the stub through this test's own client: ask for an SMS code, read the code the
        // stub recorded for the number, verify it to get the user, and post a text so the feed has
        // a text card to show.
        api.login("+989121111111", "sms").blockingFirst();
        UserModel user = api.verifyLogin("+989121111111", server.sentCode("+989121111111")).blockingFirst().get(0);
        api.sendComment("", "Salam", "", user.getUserNasimID(), "0").blockingFirst();
        Application app = RuntimeEnvironment.getApplication();
        // The ids are written before MainActivity is built so it starts logged in; with an empty
        // session it asks for LoginActivity instead.
        UserSession session = new UserSession(app);
        session.setUserId(user.getUserID());
        session.setUserNasimId(user.getUserNasimID());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        final RecyclerView posts = (RecyclerView) main.findViewById(R.id.rv_posts);
        // The first row may not be bound yet or may be another card type, so both the count and
        // the type are checked before the cast below.
        waitFor(() -> posts.getChildCount() > 0 && posts.getChildAt(0) instanceof TextCardView);
        TextCardView text = (TextCardView) posts.getChildAt(0);
        for (int copy = 1; copy <= 5; copy++) text.getIcCopy().performClick();
        // All five clicks run back to back; exactly one dialog must result, not one per click.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Dialog ad = ShadowDialog.getLatestDialog();
        // The dialog's content root holds the cover image as its first child, and its drawable
        // stays null until the server's image has loaded.
        final ImageView cover = (ImageView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> cover.getDrawable() != null);
        assertNotNull("the server's ad image is shown", cover.getDrawable());
        cover.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("https://t.me/nasim_app", link.getDataString());
    }
}
