/*
 * Checks that the banner ad in a post's text preview is visible while the static App.adsRemoved
 * flag is false, and gone once the flag is set. Each test starts a BackendServer on port 0 and
 * publishes its URL in a system property before the lazily created application reads it. Teardown
 * resets the flag, stops the server and clears the property, so later tests start from the same
 * state.
 */
package com.bridetia.view.preview;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bridetia.R;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.ApiServiceFactory;
import com.bridetia.api.actions.OkHttpClientFactory;
import com.bridetia.api.actions.RetrofitFactory;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserModel;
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
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // App (and its ApiService) made after the server address is set
public class AdBannerTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
    }

    @After
    public void stopServer() {
        // The flag is static, so a test that set it would otherwise leave ads removed for every
        // later test in the same JVM.
        App.adsRemoved = false;
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Looks the banner up in the view of whichever fragment MainActivity shows now, so the call
     * only works once that fragment's view exists.
     */
    private static View banner(MainActivity main) {
        return main.getCurrentFragment().getView().findViewById(R.id.banner_ad_view);
    }

    @Test
    public void postDetailShowsTheBannerOnlyWhileAdsAreNotRemoved() throws Exception {
        ApiModule module = new ApiModule();
        // Builds an ApiService straight from the factories, so the backend can be seeded before
        // any activity exists.
        ApiService api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        api.login("+989121111111", "sms").blockingFirst();
        // Verifies with the code the stub server recorded for that number, and takes the first
        // user of the reply for the session below.
        UserModel user = api.verifyLogin("+989121111111", server.sentCode("+989121111111")).blockingFirst().get(0);
        api.sendComment("", "Salam", "", user.getUserNasimID(), "0").blockingFirst();
        // The newest post heads page 1 of the author's main feed, so this is the text just sent,
        // with its server-assigned id.
        PostModel post = api.getMainFeed(user.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0);

        Application app = RuntimeEnvironment.getApplication();
        UserSession session = new UserSession(app);
        session.setUserId(user.getUserID());
        session.setUserNasimId(user.getUserNasimID());
        // These extras are expected to send MainActivity straight to the post's text preview,
        // which the loop below waits for.
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", true)
                .putExtra("type", "like").putExtra("postID", post.getPostID());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls for up to 10 seconds, running pending main-looper tasks every 20 ms, because the
        // preview appears only after asynchronous work.
        long deadline = System.currentTimeMillis() + 10000;
        while (!(main.getCurrentFragment() instanceof ViewTextFragment) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, banner(main).getVisibility());

        App.adsRemoved = true; // as after a purchase
        // A fresh preview is pushed so that the banner's visibility is decided again, now with the
        // flag set.
        main.pushFragment(ViewTextFragment.newInstance(post));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner(main).getVisibility());
    }
}
