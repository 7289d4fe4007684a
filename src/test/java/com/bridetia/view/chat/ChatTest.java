/*
 * Robolectric tests for private chat: the conversation list on MainActivity's home tab, the
 * ChatFragment it opens, blocking, sending, paging, incoming pushes, and the options of a single
 * message. Each test starts a stub BackendServer, registers Ali and logs in Sara, who is treated
 * as the app's user, using helpers from LoginActivityTest and PushTest. Messages are seeded
 * through the API with say, and server state is read back through the API after each UI action.
 * Every MediaPlayer the app creates is recorded so played can check which sound was started. The
 * activity controller is kept so stopServer can tear down the activity before the server goes
 * away.
 */
package com.bridetia.view.chat;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserModel;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.model.Chat;
import com.bridetia.model.ChatMessage;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.feed.IncomingMessageView;
import com.bridetia.view.feed.ConversationView;
import com.bridetia.view.feed.OutgoingMessageView;
import com.bridetia.view.fragment2.ProfileFragment;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.bridetia.api.firebase.PushTest.push;
import static com.bridetia.view.activity.auth.LoginActivityTest.api;
import static com.bridetia.view.activity.auth.LoginActivityTest.logIn;
import static com.bridetia.view.activity.auth.LoginActivityTest.register;
import static com.bridetia.view.activity.auth.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class ChatTest {

    /**
     * Resource URIs of the two raw sounds, used as the data sources the app's players are checked
     * against.
     */
    private static final String SENT = "android.resource://com.bridetia/" + R.raw.message_sent, RECEIVED = "android.resource://com.bridetia/" + R.raw.message_received;

    private BackendServer server;
    private ApiService api;
    private UserModel me, ali;
    /**
     * Kept so stopServer can pause, stop and destroy the activity after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Shadows of every media player created during the test, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        // The test's own API client, built by the shared helper after the property points at this
        // server.
        api = api();
        ali = register(server, "+989120000001", "Ali");
        me = logIn(server, "+989120000002", "Sara");
        for (String sound : new String[]{SENT, RECEIVED})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // a ringtone plays only when its stream is heard
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy(); // its receivers go with it
        server.stop();
        System.clearProperty("nasim.server");
    }

    private void say(UserModel from, UserModel to, String text) {
        // Sends through the API and requires the server's "send" result, so seeding fails loudly
        // if the server refuses.
        assertEquals("send", api.sendPrivateMessage(from.getUserNasimID(), to.getUserID(), text).blockingFirst().get(0).getResult());
    }

    // MainActivity's home tab opens on its second page; the first is the conversations
    private RecyclerView conversations() throws Exception {
        // Stores both the controller and the activity; the rows load asynchronously, so the list
        // is returned only once it has one.
        main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_chats);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private ChatListFragment chatList() {
        // The first fragment in the navigator's current stack hosts the pages; returns null if no
        // page is a ChatListFragment.
        for (Fragment page : main.fragmentNavigator.getCurrentStack().get(0).getChildFragmentManager().getFragments())
            if (page instanceof ChatListFragment) return (ChatListFragment) page;
        return null;
    }

    private ChatFragment openChat() throws Exception {
        // Opens the newest conversation and waits until its messages are loaded.
        conversations().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ChatFragment chat = (ChatFragment) main.getCurrentFragment();
        waitFor(() -> chat.chatList.getChildCount() > 0);
        return chat;
    }

    /**
     * Only a player that is still in the STARTED state counts, so the check must run soon after
     * the sound is triggered.
     */
    private boolean played(String sound) {
        for (ShadowMediaPlayer player : players)
            if (DataSource.toDataSource(sound).equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED) return true;
        return false;
    }

    /**
     * Any row that is not outgoing is cast as incoming, so other row types would throw.
     */
    private static String text(View row) {
        return row instanceof OutgoingMessageView ? ((OutgoingMessageView) row).getMessageTx().getText().toString()
                : ((IncomingMessageView) row).getMessageTx().getText().toString();
    }

    @Test
    public void conversationsShowUnreadCountsAndOpenTheChatWithItsBlockBar() throws Exception {
        say(ali, me, "salam");
        say(ali, me, "khubi?");
        // Sara blocks Ali, so his chat must open on the block bar.
        api.blockUser(me.getUserNasimID(), ali.getUserID()).blockingFirst();

        RecyclerView list = conversations();
        ConversationView row = (ConversationView) list.getChildAt(0);
        assertEquals("Ali", row.getUserName().getText().toString());
        assertEquals("khubi?", row.getLastMessage().getText().toString());
        // Two unread messages from Ali.
        assertEquals("2", row.getUnreadCount().getText().toString());

        row.performClick();
        ShadowLooper.idleMainLooper();
        // Opening the chat resets the unread count in the list's own model.
        assertEquals("0", chatList().chats.get(0).getUnreadCount());
        ChatFragment chat = (ChatFragment) main.getCurrentFragment();
        assertEquals(ali.getUserID(), ChatFragment.toUserId);
        // the blocked user's chat opens on the block bar; tapping it unblocks
        View blockBar = main.findViewById(R.id.layout_block_bar), messageBar = main.findViewById(R.id.message_bar);
        assertEquals(View.VISIBLE, blockBar.getVisibility());
        assertEquals(View.GONE, messageBar.getVisibility());
        waitFor(() -> chat.chatList.getChildCount() == 2);
        // The newest message is at position 0, so Ali's first message is at position 1.
        assertEquals("salam", text(chat.chatList.findViewHolderForAdapterPosition(1).itemView));
        blockBar.performClick();
        waitFor(() -> messageBar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, blockBar.getVisibility());
        // a message the server refuses (Ali has blocked Sara meanwhile) is taken back
        api.blockUser(ali.getUserNasimID(), me.getUserID()).blockingFirst();
        ((EditText) main.findViewById(R.id.edit_comment)).setText("merci");
        main.findViewById(R.id.send_comment).performClick();
        waitFor(() -> "پیام ارسال نشد!".equals(ShadowToast.getTextOfLatestToast()));
        // The failed message is removed, leaving the two received ones.
        assertEquals(2, chat.messages.size());
    }

    // a finger held on the view past the long-press time, then lifted
    private static void longPress(View view) {
        // Down and up share the same down time, as in one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper by twice the long-press timeout so the pending long-press
        // callback fires.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressBlocksAndDeletesTheConversation() throws Exception {
        say(ali, me, "salam");
        RecyclerView list = conversations();
        longPress(list.getChildAt(0));
        // The long press must not also open the chat.
        assertFalse(main.getCurrentFragment() instanceof ChatFragment); // the press opens the options alone
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("مسدود کردن کاربر", ((TextView) options.findViewById(R.id.blockTX)).getText().toString());
        options.findViewById(R.id.block).performClick();
        // The block is reflected in the list's model once the server answers.
        waitFor(() -> chatList().chats.get(0).isBlocked());
        // Ali can no longer send to Sara.
        assertEquals("blocked", api.sendPrivateMessage(ali.getUserNasimID(), me.getUserID(), "?").blockingFirst().get(0).getResult());

        list.getChildAt(0).performLongClick();
        options = ShadowDialog.getLatestDialog();
        // The same option now offers unblocking.
        assertEquals("رفع مسدودیت کاربر", ((TextView) options.findViewById(R.id.blockTX)).getText().toString());
        options.findViewById(R.id.delete_chat).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Deleting removes the conversation on the server too.
        assertTrue(api.getPrivateMessages(me.getUserNasimID(), "1").blockingFirst().getChats().isEmpty());
    }

    @Test
    public void firstMessageFromAProfileStartsTheConversationInTheList() throws Exception {
        main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // With no messages yet, the empty-list view is shown.
        waitFor(() -> main.findViewById(R.id.no_chat_list).getVisibility() == View.VISIBLE);
        main.pushFragment(ProfileFragment.newInstance(ali.getUserID()));
        ProfileFragment profile = (ProfileFragment) main.getCurrentFragment();
        // The profile loads its user asynchronously; the chat icon is used only after that.
        waitFor(() -> profile.user != null);
        profile.getView().findViewById(R.id.ic_chats).performClick();
        ChatFragment chat = (ChatFragment) main.getCurrentFragment();
        ((EditText) chat.getView().findViewById(R.id.edit_comment)).setText("salam");
        chat.getView().findViewById(R.id.send_comment).performClick();
        // Waits until the server has stored the message, as seen from Ali's side.
        waitFor(() -> !api.getMessages(ali.getUserNasimID(), me.getUserID(), "", "1").blockingFirst().getMessages().isEmpty());

        // the name leads back to the profile it came from, and the conversation is in the list
        chat.getView().findViewById(R.id.userName).performClick();
        // Tapping the name returns to the same profile instance, not a new one.
        assertTrue(main.getCurrentFragment() == profile);
        main.onBackPressed();
        // Back on the list, the new conversation appears with its last message.
        waitFor(() -> chatList().chats.size() == 1 && "salam".equals(chatList().chats.get(0).getLastMessage()));
    }

    /**
     * Same steps as the test above: open the user's profile, start a chat from it, send one
     * message, and wait for the server to store it.
     */
    private ChatFragment chatFromProfile(UserModel user, String text) throws Exception {
        main.pushFragment(ProfileFragment.newInstance(user.getUserID()));
        ProfileFragment profile = (ProfileFragment) main.getCurrentFragment();
        waitFor(() -> profile.user != null);
        profile.getView().findViewById(R.id.ic_chats).performClick();
        ChatFragment chat = (ChatFragment) main.getCurrentFragment();
        ((EditText) chat.getView().findViewById(R.id.edit_comment)).setText(text);
        chat.getView().findViewById(R.id.send_comment).performClick();
        waitFor(() -> !api.getMessages(user.getUserNasimID(), me.getUserID(), "", "1").blockingFirst().getMessages().isEmpty());
        return chat;
    }

    @Test
    public void chatOpenedOverAnotherLeavesTheFirstWithItsUserAndItsConversationJoinsTheList() throws Exception {
        say(ali, me, "salam");
        UserModel reza = register(server, "+989120000003", "Reza");
        ChatFragment first = openChat();
        chatFromProfile(reza, "hey");
        // Two backs leave Reza's chat, then his profile, and land on the first chat.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.getCurrentFragment() == first);
        assertEquals(ali.getUserID(), ChatFragment.toUserId); // Ali's pushes come into it again
        ((EditText) main.findViewById(R.id.edit_comment)).setText("merci");
        main.findViewById(R.id.send_comment).performClick();
        waitFor(() -> "merci".equals(api.getMessages(ali.getUserNasimID(), me.getUserID(), "", "1").blockingFirst().getMessages().get(0).getMessage()));

        main.onBackPressed();
        // Leaving the first chat shows both conversations, each with its own last message.
        waitFor(() -> chatList().chats.size() == 2);
        for (Chat chat : chatList().chats)
            assertEquals(chat.getUserId().equals(ali.getUserID()) ? "merci" : "hey", chat.getLastMessage());
    }

    @Test
    public void serverOutOfReachStopsTheLoadersTakesTheUnsentMessageBackAndSaysSo() throws Exception {
        say(ali, me, "salam");
        RecyclerView list = conversations();
        server.stop();
        // Asks the chat list to reload while the server is down.
        EventBroadcaster.broadcastResetChatList(main); // as a push does
        waitFor(() -> "خطا در اتصال به اینترنت!".equals(ShadowToast.getTextOfLatestToast()));
        // The list's refresh spinner must stop after the failure.
        assertFalse(((SwipeRefreshLayout) chatList().getView().findViewById(R.id.refreshLayout)).isRefreshing());
        // Cleared so the next wait only matches a new toast from the chat screen.
        ShadowToast.reset();
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ChatFragment chat = (ChatFragment) main.getCurrentFragment();
        waitFor(() -> "خطا در اتصال به اینترنت!".equals(ShadowToast.getTextOfLatestToast()));
        // The chat's first-load spinner is hidden after the failed load.
        assertEquals(View.GONE, chat.firstLoading.getVisibility());
        ((EditText) main.findViewById(R.id.edit_comment)).setText("merci");
        main.findViewById(R.id.send_comment).performClick();
        waitFor(() -> "پیام ارسال نشد!".equals(ShadowToast.getTextOfLatestToast()));
        // The unsent message is taken back, so the chat is empty.
        assertTrue(chat.messages.isEmpty());
    }

    @Test
    public void chatSendsPagesCopiesSharesDeletesAndTakesTheOtherUsersPush() throws Exception {
        // Twenty-four messages from Ali, then one from Sara: 25 in all, with Sara's "hi" as the
        // newest.
        for (int i = 1; i <= 24; i++) say(ali, me, "old " + i);
        say(me, ali, "hi");
        ChatFragment chat = openChat();
        assertTrue(chat.chatList.findViewHolderForAdapterPosition(0).itemView instanceof OutgoingMessageView);
        assertTrue(chat.chatList.findViewHolderForAdapterPosition(1).itemView instanceof IncomingMessageView);

        // paging back to the older messages
        chat.chatList.scrollBy(0, -3000);
        // Scrolling up loads the older page, until all 25 messages are in the adapter.
        waitFor(() -> chat.chatList.getAdapter().getItemCount() == 25);

        // send: shown at once as an outgoing bubble, with the sent sound, then on the server
        EditText edit = (EditText) main.findViewById(R.id.edit_comment);
        edit.setText("chetori?");
        main.findViewById(R.id.send_comment).performClick();
        // The message is added at position 0 before the server answers, with "-1" as its id.
        ChatMessage sent = chat.messages.get(0);
        assertEquals("chetori?", sent.getMessage());
        assertEquals("-1", sent.getId());
        assertTrue(played(SENT));
        waitFor(() -> chat.chatList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("chetori?", text(chat.chatList.findViewHolderForAdapterPosition(0).itemView));
        waitFor(() -> "chetori?".equals(api.getMessages(ali.getUserNasimID(), me.getUserID(), "", "1").blockingFirst().getMessages().get(0).getMessage()));

        // a message from Ali while the chat is open comes in by push
        push("type", "private-message", "user_id", ali.getUserID(), "userDisplayName", "Ali", "userAvatar", "", "message", "khubam");
        // 27 messages = the 25 seeded, the one sent, and the one pushed.
        waitFor(() -> chat.messages.size() == 27 && chat.chatList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("khubam", text(chat.chatList.findViewHolderForAdapterPosition(0).itemView));
        assertTrue(played(RECEIVED));

        // options of a message: copy, share, delete
        View hi = chat.chatList.findViewHolderForAdapterPosition(2).itemView;
        // The two new messages push "hi" down to position 2.
        assertEquals("hi", text(hi));
        hi.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        hi.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // Sharing starts a chooser, whose wrapped Intent carries the text.
        assertEquals("hi", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        hi.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Deleting removes "hi" locally, leaving 26 messages.
        waitFor(() -> chat.messages.size() == 26);
        // On the server, "hi" is gone, so "old 24" follows "chetori?"; the pushed "khubam" never
        // reached the server.
        assertEquals("chetori?", api.getMessages(me.getUserNasimID(), ali.getUserID(), "", "1").blockingFirst().getMessages().get(0).getMessage());
        assertEquals("old 24", api.getMessages(me.getUserNasimID(), ali.getUserID(), "", "1").blockingFirst().getMessages().get(1).getMessage());
    }
}
