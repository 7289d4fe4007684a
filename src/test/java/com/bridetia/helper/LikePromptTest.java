/*
 * Drives the like button of a post opened from a notification and checks that the tenth like
 * brings up a prompt whose positive button starts an activity with a link. A BackendServer and the
 * real ApiService create a user and a text post. The session is then stored and MainActivity is
 * opened with a like-notification intent naming that post.
 */
package com.bridetia.helper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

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
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.preview.ViewTextFragment;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // App (and its ApiService) made after the server address is set
public class LikePromptTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        // App.likeCounter is static and survives between tests in one run, so it is reset here;
        // otherwise earlier likes would change which click brings up the prompt.
        App.likeCounter = 0;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Polls for up to 10 seconds, draining the main looper between 20 ms sleeps so results posted
     * from background threads can run; on timeout it returns silently and the assertions that
     * follow fail.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void tenthLikeAsksToJoinTheChannelWithTheServersLink() throws Exception {
        ApiModule module = new ApiModule();
        ApiService api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        api.login("+989121111111", "sms").blockingFirst();
        UserModel user = api.verifyLogin("+989121111111", server.sentCode("+989121111111")).blockingFirst().get(0);
        // The same call the text upload screen uses, so the user's text post becomes the first
        // post of the main feed read next.
        api.sendComment("", "Salam", "", user.getUserNasimID(), "0").blockingFirst();
        String postId = api.getMainFeed(user.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0).getPostID();

        Application app = RuntimeEnvironment.getApplication();
        UserSession session = new UserSession(app);
        // Stored before MainActivity is built so it starts logged in as this user.
        session.setUserId(user.getUserID());
        session.setUserNasimId(user.getUserNasimID());
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", true)
                .putExtra("type", "like").putExtra("postID", postId);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The post screen opens only after its data loads, so the test polls rather than checking
        // once.
        waitFor(() -> main.getCurrentFragment() instanceof ViewTextFragment);

        // Nine likes, then the queued work is drained to show that no dialog has appeared before
        // the tenth.
        for (int like = 1; like <= 9; like++) main.findViewById(R.id.like_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        main.findViewById(R.id.like_btn).performClick();
        // The prompt may appear only after the like request returns, hence polling.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("به کانال تلگرام نسیم بپیوند", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://t.me/nasim_app", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
