/*
 * Robolectric tests of the notifications screen opened from the bell, against a stub backend
 * started per test, with users and their actions seeded directly through an ApiService and the
 * login test's helpers. The first test makes one follow, reply, comment and like notification,
 * checks row types, order and text, follows each row to the post viewer or a profile, then clears
 * the history both on screen and on the server. The second seeds 22 notifications to check paging:
 * a 20-row first page, a next page that fails and is retried, an empty third page, and paging that
 * works again after a pull to refresh.
 */
package com.bridetia.view.fragment2;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.feed.CommentNotificationView;
import com.bridetia.view.feed.LikeNotificationView;
import com.bridetia.view.feed.MentionNotificationView;
import com.bridetia.view.feed.FollowNotificationView;
import com.bridetia.view.preview.ViewTextFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.bridetia.view.activity.auth.LoginActivityTest.api;
import static com.bridetia.view.activity.auth.LoginActivityTest.logIn;
import static com.bridetia.view.activity.auth.LoginActivityTest.register;
import static com.bridetia.view.activity.auth.LoginActivityTest.waitFor;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class NotificationsFragmentTest {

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

    /**
     * Taps a view, waits until the activity's current fragment is of the given class, and returns
     * that fragment after pressing back, so the bell's rows are shown again for the next tap.
     */
    private static Fragment opens(MainActivity main, View tap, Class<?> screen) throws Exception {
        tap.performClick();
        waitFor(() -> screen.isInstance(main.getCurrentFragment()));
        Fragment opened = main.getCurrentFragment();
        main.onBackPressed();
        return opened;
    }

    @Test
    public void bellShowsEachTypeWhoseRowsOpenThePostOrTheProfileAndHistoryClears() throws Exception {
        ApiService api = api();
        UserModel ali = register(server, "+989120000001", "Ali");
        UserModel me = logIn(server, "+989120000002", "Sara");
        // Creates a post for Sara, which is then read back as her first post and becomes the
        // target of Ali's actions.
        api.sendComment("", "a text", "", me.getUserNasimID(), "0").blockingFirst();
        String post = api.getUserPosts(me.getUserNasimID(), me.getUserID(), "1", "0").blockingFirst().getPosts().get(0).getPostID();
        api.likePost(ali.getUserNasimID(), post, "").blockingFirst();
        api.replyComment(ali.getUserNasimID(), post, "nice", "").blockingFirst();
        // Sara's own reply is needed only for its id: Ali's next reply names it as parent, which
        // gives the reply-to-comment notification.
        String mine = api.replyComment(me.getUserNasimID(), post, "thanks", "").blockingFirst().get(0).getCommentID();
        api.replyComment(ali.getUserNasimID(), post, "welcome", mine).blockingFirst();
        api.followUser(ali.getUserNasimID(), me.getUserID(), "").blockingFirst();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the startup work posted by MainActivity before the bell is tapped.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ic_notifications).performClick();
        assertTrue(main.getCurrentFragment() instanceof NotificationsFragment);
        assertTrue(App.notificationFragmentVisible);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.rv_notifications);
        // Four rows are expected, one each for Ali's like, comment, reply and follow.
        waitFor(() -> rows.getChildCount() == 4);

        // Rows are newest first: the follow, made last, is row 0 and the like, made first, is row
        // 3.
        FollowNotificationView follow = (FollowNotificationView) rows.getChildAt(0);
        MentionNotificationView reply = (MentionNotificationView) rows.getChildAt(1);
        CommentNotificationView comment = (CommentNotificationView) rows.getChildAt(2);
        LikeNotificationView like = (LikeNotificationView) rows.getChildAt(3);
        assertEquals("Ali", follow.getUserName().getText().toString());
        assertEquals("به دیدگاه شما پاسخ داد", reply.getDescription().getText().toString());
        assertEquals("welcome", reply.getMentionPreview().getText().toString());
        assertEquals("nice", comment.getCommentPreview().getText().toString());
        opens(main, like, ViewTextFragment.class);
        opens(main, reply, ViewTextFragment.class);
        // The comment row's avatar and the follow row both lead to Ali's profile, which gets his
        // user id in its "id" argument.
        assertEquals(ali.getUserID(), opens(main, comment.getUserAvatar(), ProfileFragment.class).getArguments().getString("id"));
        assertEquals(ali.getUserID(), opens(main, follow, ProfileFragment.class).getArguments().getString("id"));

        main.findViewById(R.id.ic_clear_history).performClick();
        // The clear button opens a confirm dialog, and only its button starts the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_history).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_notification).getVisibility());
        // Reads the server directly to show the history was deleted there too and not only hidden.
        assertTrue(api.getNotifications(me.getUserNasimID(), "1").blockingFirst().getNotifications().isEmpty());

        main.onBackPressed();
        // Leaving the screen must reset the flag that was set when it opened.
        assertFalse(App.notificationFragmentVisible);
        controller.pause().stop().destroy();
    }

    @Test
    public void bellLoadsTheNextPageAgainAfterAFailedOneAndAfterAPull() throws Exception {
        ApiService api = api();
        UserModel ali = register(server, "+989120000001", "Ali");
        UserModel me = logIn(server, "+989120000002", "Sara");
        api.sendComment("", "a text", "", me.getUserNasimID(), "0").blockingFirst();
        String post = api.getUserPosts(me.getUserNasimID(), me.getUserID(), "1", "0").blockingFirst().getPosts().get(0).getPostID();
        // Twenty-two replies give 22 notifications, one more page than the first 20 rows.
        for (int i = 0; i < 22; i++) api.replyComment(ali.getUserNasimID(), post, "nice " + i, "").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ic_notifications).performClick();
        NotificationsFragment bell = (NotificationsFragment) main.getCurrentFragment();
        RecyclerView rows = bell.notificationsList;
        waitFor(() -> bell.notifications.size() == 20);
        // Records the size of each range the adapter inserts, so a failed page that adds nothing
        // shows up as a missing entry.
        List<Integer> inserted = BrowseTest.inserts(rows);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserNasimId("gone"); // the server refuses the next page
        rows.scrollBy(0, 100000);
        // After the refused page the screen must be ready to load again, with no load in flight
        // and the spinner hidden.
        waitFor(() -> !bell.loadingMore && bell.loadMoreProgress.getVisibility() == View.GONE);
        session.setUserNasimId(me.getUserNasimID());
        // Scrolling up and back down reaches the end of the list anew, which starts the retry.
        rows.scrollBy(0, -300);
        rows.scrollBy(0, 100000);
        waitFor(() -> bell.notifications.size() == 22);
        // One insert of 20 for the first page and one of 2 for the retried page, with nothing from
        // the failed attempt.
        assertEquals(Arrays.asList(20, 2), inserted);

        rows.scrollBy(0, 100000); // a third page: none left
        // The empty third page still advances the page count to 3 and must hide the spinner.
        waitFor(() -> bell.page == 3 && bell.loadMoreProgress.getVisibility() == View.GONE);
        // Calls the refresh listener directly, as a pull on the refresh layout would.
        BrowseTest.refreshListener(bell.refreshLayout).onRefresh();
        // A refresh loads only the first page again, so 20 rows remain.
        waitFor(() -> bell.notifications.size() == 20 && !bell.refreshLayout.isRefreshing());
        rows.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Paging must start over after the refresh, so this scroll loads the second page again and
        // brings the count back to 22.
        rows.scrollBy(0, 100000);
        waitFor(() -> bell.notifications.size() == 22);
    }
}
