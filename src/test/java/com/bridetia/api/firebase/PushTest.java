package com.bridetia.api.firebase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.NotificationModel;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.NotificationHandlerActivity;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.fragment.feed.MainFragment;
import com.bridetia.view.fragment2.NotificationsFragment;
import com.bridetia.view.preview.ViewTextFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

import static com.bridetia.view.activity.auth.LoginActivityTest.api;
import static com.bridetia.view.activity.auth.LoginActivityTest.logIn;
import static com.bridetia.view.activity.auth.LoginActivityTest.register;
import static com.bridetia.view.activity.auth.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * All tests share a server with two registered users, Ali and Sara (me). Sara's session is the one
 * the app uses.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class PushTest {

    private BackendServer server;
    private ApiService api;
    private UserModel me, ali;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        api = api();
        ali = register(server, "+989120000001", "Ali");
        me = logIn(server, "+989120000002", "Sara");
        // Static, so it is reset here. Each test then starts as if MainActivity were not running,
        // which decides how a tapped notification is routed.
        MainActivity.isRunning = false;
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy(); // its receivers go with it
        server.stop();
        System.clearProperty("nasim.server");
    }

    /** Delivers a data message as the Firebase replacement does, and waits until the service has handled it. */
    public static void push(String... keysAndValues) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.setClass(RuntimeEnvironment.getApplication(), AppFirebaseMessagingService.class);
        // Arguments are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        ServiceController<AppFirebaseMessagingService> service = Robolectric.buildService(AppFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The service stops itself once the message is handled. Idling the main looper then runs
        // whatever it posted.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends every field an activity notification reads. Only the type, sender and post vary.
     */
    private void activityPush(String type, String from, String postId) throws Exception {
        push("type", type, "post_id", postId, "user_id", from, "userDisplayName", "Ali", "userAvatar", "",
                "date", "now", "comment_text", "nice");
    }

    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The intent the notification would launch, as kept by the PendingIntent shadow.
     */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Makes a text post by me and returns its id. Assumes it is first on page 1 of my posts.
     */
    private String textPost() {
        api.sendComment("", "a text", "", me.getUserNasimID(), "0").blockingFirst();
        return api.getUserPosts(me.getUserNasimID(), me.getUserID(), "1", "0").blockingFirst().getPosts().get(0).getPostID();
    }

    @Test
    public void oneActivityPushShowsItsTextAndOpensThePostSeveralShowASummaryThatOpensTheNotifications() throws Exception {
        String post = textPost();
        activityPush("like", ali.getUserID(), post);
        // Each shown activity push is also stored as one NotificationModel row.
        assertEquals(1, NotificationModel.count(NotificationModel.class));
        Notification one = shown().get(0);
        assertEquals("Ali پست شما رو پسندید", one.extras.getString(Notification.EXTRA_TITLE));
        Intent open = tap(one);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Kept in controller so stopServer tears the activity down.
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class, open)).setup().get();
        waitFor(() -> main.getCurrentFragment() instanceof ViewTextFragment);

        // MainActivity runs now: the summary of two opens the notifications through NotificationHandlerActivity
        activityPush("comment", ali.getUserID(), post);
        Notification two = shown().get(0);
        // The second push replaces the first, so only one notification is shown.
        assertEquals(1, shown().size());
        assertEquals("۲ اعلان جدید داری", two.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("۱ دیدگاه، ۱ پسند", two.extras.getString(Notification.EXTRA_TEXT));
        Intent handler = tap(two);
        assertEquals(NotificationHandlerActivity.class.getName(), handler.getComponent().getClassName());
        Robolectric.buildActivity(NotificationHandlerActivity.class, handler).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getCurrentFragment() instanceof NotificationsFragment);
        // Opening the notifications screen deletes the stored rows.
        assertEquals(0, NotificationModel.count(NotificationModel.class));

        // while the notifications are open a push only refreshes them
        api.followUser(ali.getUserNasimID(), me.getUserID(), "").blockingFirst();
        activityPush("follow", ali.getUserID(), "");
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.rv_notifications);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(0, NotificationModel.count(NotificationModel.class));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void privateMessagesAreNotifiedOneByNameSeveralAsACountOrGoIntoTheOpenChatList() throws Exception {
        // No activity is running, so the single message is shown by sender name.
        push("type", "private-message", "user_id", ali.getUserID(), "userDisplayName", "Ali", "userAvatar", "", "message", "salam");
        Notification one = shown().get(0);
        assertEquals("Ali", one.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("salam", one.extras.getString(Notification.EXTRA_TEXT));
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class, tap(one))).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getCurrentFragment() instanceof ChatFragment);
        // ChatFragment.toUserId is static and names the user of the open chat.
        assertEquals(ali.getUserID(), ChatFragment.toUserId);
        assertTrue(shown().isEmpty()); // the chat took its notification away
        // Returns to the chat list, which the next push reloads.
        main.onBackPressed();

        // a message while the chat list is there reloads it
        api.sendPrivateMessage(ali.getUserNasimID(), me.getUserID(), "khubi?").blockingFirst();
        push("type", "private-message", "user_id", ali.getUserID(), "userDisplayName", "Ali", "userAvatar", "", "message", "khubi?");
        RecyclerView chats = (RecyclerView) main.findViewById(R.id.rv_chats);
        waitFor(() -> chats.getAdapter().getItemCount() == 1);

        // A second sender turns the next private-message notification into a count.
        UserModel reza = register(server, "+989120000003", "Reza");
        // FLAG_UPDATE_CURRENT replaces a PendingIntent's extras on Android; Robolectric's keeps the old ones as well
        ShadowPendingIntent.reset();
        push("type", "private-message", "user_id", reza.getUserID(), "userDisplayName", "Reza", "userAvatar", "", "message", "hey");
        Notification several = shown().get(0);
        assertEquals("۲ پیام خصوصی داری", several.extras.getString(Notification.EXTRA_TITLE)); // the read one is gone
        Robolectric.buildActivity(NotificationHandlerActivity.class, tap(several)).setup();
        ShadowLooper.idleMainLooper();
        // The message summary goes through NotificationHandlerActivity and selects page 0 of the
        // view pager.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void pushesOfTheLoggedOutUserTheirOwnActionsAndSwitchedOffTypesAreDropped() throws Exception {
        String post = textPost();
        // Reads and writes the same stored session the app uses.
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // Each of the four pushes is dropped for its own reason: my own action, likes off,
        // messages off, then logged out. clearSession comes last so it does not hide the first
        // three.
        activityPush("comment", me.getUserID(), post);
        session.setPostLikeNotificationEnabled(false);
        activityPush("like", ali.getUserID(), post);
        session.setPrivateMessageNotificationEnabled(false);
        push("type", "private-message", "user_id", ali.getUserID(), "userDisplayName", "Ali", "userAvatar", "", "message", "salam");
        session.clearSession();
        activityPush("comment", ali.getUserID(), post);
        assertTrue(shown().isEmpty());
        assertEquals(0, NotificationModel.count(NotificationModel.class));
    }

    @Test
    public void tokenRefreshSendsTheTokenUnderTheUsersSecureId() throws Exception {
        // The service sends the refreshed token. The server records it under the user's mobile
        // number.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(AppFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(server.pushToken("+989120000002")));
    }
}
