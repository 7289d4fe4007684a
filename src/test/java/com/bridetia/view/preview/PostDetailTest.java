/*
 * Drives MainActivity's post previews end to end under Robolectric against a stub BackendServer:
 * opening each post type from its card, counts and comment paging, likes, replies, comment and
 * post options, copying, downloads, favorites and video playback. Setup starts the server on port
 * 0, publishes its URL in a system property, creates two users through the ApiService and stores
 * one of them, me, in UserSession. Content is seeded with blocking API calls. The UI is then
 * driven by clicks and checked with waitFor, which advances the main looper until a condition
 * holds. Teardown resets RxJava scheduler hooks, stops the server and clears the property.
 */
package com.bridetia.view.preview;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.ApiServiceFactory;
import com.bridetia.api.actions.OkHttpClientFactory;
import com.bridetia.api.actions.RetrofitFactory;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.Comment;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.tools.FullScreenActivity;
import com.bridetia.view.feed.CommentBubbleView;
import com.bridetia.view.feed.OwnCommentView;
import com.bridetia.view.feed.TextCardView;
import com.bridetia.view.feed.VideoCardView;
import com.bridetia.view.feed.WallpaperCardView;
import com.bridetia.view.fragment2.FavoriteFragment;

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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // App (and its ApiService) made after the server address is set
public class PostDetailTest {

    private BackendServer server;
    private ApiService api;
    /**
     * me is the user the UI acts as; other writes most of the seeded posts and comments.
     */
    private UserModel me, other;
    /**
     * Set by feed(), which builds a new activity on every call; open(), back() and favorites() act
     * on it, so feed() must run first.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        ApiModule module = new ApiModule();
        api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        // Both users are created on the server, but only me is stored in UserSession below, so the
        // screens act as me.
        other = user("+989122222222");
        me = user("+989121111111");
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId(me.getUserID());
        session.setUserNasimId(me.getUserNasimID());
    }

    @After
    public void stopServer() {
        // Undoes any scheduler handlers a test installed, such as the TestScheduler of the
        // cancelled download, so later tests run on the real schedulers.
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Logs in by SMS, then verifies with the code the stub server recorded for this number;
     * returns the first user of the reply.
     */
    private UserModel user(String mobile) {
        api.login(mobile, "sms").blockingFirst();
        return api.verifyLogin(mobile, server.sentCode(mobile)).blockingFirst().get(0);
    }

    /**
     * Each round advances the main looper's clock by 20 ms, running posted and delayed tasks, then
     * sleeps 20 ms of real time so background work can progress. The final assert fails the test
     * if the 10 second deadline passed first.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // and a frame
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that checks a view before its children. It returns the first shown
     * RecyclerView whose adapter holds at least count items, which skips lists that are still
     * empty or partly loaded, or null when none matches.
     */
    private static RecyclerView find(View view, int count) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() >= count) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), count);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * A plain-text multipart field, the form each non-file field of the upload calls takes.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * The uploaded content is always the bytes 1 to 5, which the download tests read back and
     * compare.
     */
    private static MultipartBody.Part file(String part, String name) {
        return MultipartBody.Part.createFormData(part, name, RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2, 3, 4, 5}));
    }

    // a post of this type by this user, as the upload screens send it
    private PostModel post(UserModel by, String type, String name) {
        // Every upload is sent as 4 by 3, size 5, and "0" as its last field. The closed-comments
        // test later edits a post with "1" in that position.
        RequestBody id = text(by.getUserNasimID()), title = text(name), none = text(""), x = text("4"), y = text("3"), size = text("5"), close = text("0");
        if (type.equals("wallpaper")) api.uploadPhoto(file("image", name), title, none, id, x, y, size, none, close).blockingFirst();
        else if (type.equals("ringtone")) api.uploadRingtone(file("ringtone", name), null, title, none, id, size, text("5000"), close).blockingFirst();
        else if (type.equals("gif")) api.uploadGif(file("gif", name), null, title, none, id, x, y, size, none, close).blockingFirst();
        else if (type.equals("video")) api.uploadVideo(file("video", name), null, title, none, id, x, y, size, text("5000"), close).blockingFirst();
        else api.sendComment("", name, "", by.getUserNasimID(), "0").blockingFirst();
        // The newest post heads page 1 of the author's main feed, so this returns the post just
        // made, with its server-assigned id.
        return api.getMainFeed(by.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0);
    }

    // the shown list of posts of a tab of MainActivity's bottom bar, once it has this many
    private RecyclerView feed(int tab, int count) throws Exception {
        // Replaces main with a new activity, then clicks the given child of the bottom bar. Every
        // test uses tab 3 for the feed of posts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tab).performClick();
        View root = main.getWindow().getDecorView();
        // The list is searched from the decor view rather than from a known fragment; once the
        // wait succeeds, the second search finds the same list.
        waitFor(() -> find(root, count) != null);
        return find(root, count);
    }

    /**
     * Scrolling first makes sure the row has a view holder to click. The method then waits until
     * MainActivity's current fragment is of the expected preview class and returns it.
     */
    private <T extends Fragment> T open(RecyclerView feed, int position, Class<T> type) throws Exception {
        feed.scrollToPosition(position);
        waitFor(() -> feed.findViewHolderForAdapterPosition(position) != null);
        feed.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> type.isInstance(main.getCurrentFragment()));
        return type.cast(main.getCurrentFragment());
    }

    // one post of each type by the other user; the previews of their cards in the feed (the newest first)
    private Class<? extends Fragment>[] postEachType() {
        // The six posts are made oldest first and the feed shows the newest first, so the returned
        // array runs from the text preview at position 0 back to the wallpaper preview at 5. The
        // two gif uploads differ only in file name: per the array, dance.mp4 opens ViewMp4Fragment
        // and cat.gif opens GifViewFragment.
        post(other, "wallpaper", "sea.jpg");
        post(other, "ringtone", "song.mp3");
        post(other, "gif", "cat.gif");
        post(other, "gif", "dance.mp4");
        post(other, "video", "trip.mp4");
        post(other, "text", "Salam");
        return new Class[]{ViewTextFragment.class, VideoViewFragment.class, ViewMp4Fragment.class, GifViewFragment.class,
                ViewRingtoneFragment.class, WallpaperViewFragment.class};
    }

    @Test
    public void eachPostTypeOpensItsPreviewFromItsCard() throws Exception {
        Class<? extends Fragment>[] previews = postEachType();
        // Waits for at least six cards, so every seeded post is in the adapter.
        RecyclerView feed = feed(3, 6);
        for (int i = 0; i < previews.length; i++) {
            open(feed, i, previews[i]);
            // Returns to the feed so the next card can be clicked.
            back();
        }
    }

    private static String shown(View detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static RecyclerView comments(View detail) {
        return (RecyclerView) detail.findViewById(R.id.rv_comments);
    }

    @Test
    public void detailRefreshesItsCountsAndPagesTheCommentsShowingTheUsersOwnAsTheirs() throws Exception {
        PostModel post = post(other, "text", "Salam");
        api.replyComment(me.getUserNasimID(), post.getPostID(), "Mine", "0").blockingFirst();
        for (int i = 1; i <= 20; i++) api.replyComment(other.getUserNasimID(), post.getPostID(), "Hi " + i, "0").blockingFirst();
        RecyclerView feed = feed(3, 1);
        View detail = open(feed, 0, ViewTextFragment.class).getView();
        // The view count reads "1" once the detail has refreshed the post from the server. Of the
        // 21 comments, only the first 20 are loaded at first.
        waitFor(() -> "1".equals(shown(detail, R.id.tx_views)) && comments(detail).getAdapter().getItemCount() == 20);
        assertEquals("21", shown(detail, R.id.tx_comments));
        // Comments come back oldest first. The comment by me, made first, is at position 0 and
        // uses OwnCommentView; others' comments use CommentBubbleView.
        assertTrue(comments(detail).findViewHolderForAdapterPosition(0).itemView instanceof OwnCommentView);
        assertTrue(comments(detail).findViewHolderForAdapterPosition(1).itemView instanceof CommentBubbleView);

        NestedScrollView scroll = (NestedScrollView) detail.findViewById(R.id.nested_scroll_view);
        // Scrolls to the very bottom of the nested scroll view, which loads the next page and
        // brings the list to all 21.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 21);
        back(); // COUNT_EVENT has reached the feed
        waitFor(() -> ((TextCardView) feed.findViewHolderForAdapterPosition(0).itemView).getViewCount().getText().toString().equals("1"));
    }

    /**
     * Fetches page 1 of the main feed as me, so isLiked reflects me; returns null if the post is
     * not on that page.
     */
    private PostModel onServer(PostModel post) {
        for (PostModel p : api.getMainFeed(me.getUserNasimID(), "1", "0").blockingFirst().getPosts())
            if (p.getPostID().equals(post.getPostID())) return p;
        return null;
    }

    private List<Comment> commentsOnServer(PostModel post) {
        // The first page of the post's comments, in the server's order.
        return api.getComments(me.getUserNasimID(), post.getPostID(), "1").blockingFirst().getComments();
    }

    /**
     * Running the main looper after back lets the fragment change take effect before the next
     * check.
     */
    private void back() {
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void likeFromTheCardAndUnlikeFromTheDetailReachTheServerAndTheOpenList() throws Exception {
        PostModel post = post(other, "wallpaper", "sea.jpg");
        RecyclerView feed = feed(3, 1);
        ((WallpaperCardView) feed.findViewHolderForAdapterPosition(0).itemView).getLikeButton().performClick();
        waitFor(() -> onServer(post).getLikeCount().equals("1") && onServer(post).isLiked());
        waitFor(() -> ((WallpaperCardView) feed.findViewHolderForAdapterPosition(0).itemView).getLikeCount().getText().toString().equals("1"));

        View detail = open(feed, 0, WallpaperViewFragment.class).getView();
        waitFor(() -> shown(detail, R.id.tx_views).equals("1")); // the post as the server has it now
        detail.findViewById(R.id.like_btn).performClick();
        // The detail's like count drops as soon as the button is clicked, before the server call
        // ends; the wait below then checks the server.
        assertEquals("0", shown(detail, R.id.tx_likes));
        waitFor(() -> onServer(post).getLikeCount().equals("0"));
        back();
        // The card in the feed must show the unlike made in the detail.
        waitFor(() -> ((WallpaperCardView) feed.findViewHolderForAdapterPosition(0).itemView).getLikeCount().getText().toString().equals("0"));
    }

    /**
     * Types the text into the detail's comment box and clicks send.
     */
    private void send(View detail, String text) {
        ((EditText) detail.findViewById(R.id.edit_comment)).setText(text);
        detail.findViewById(R.id.send_comment).performClick();
    }

    @Test
    public void replyToACommentIsSentAndShownAsTheUsersOwnAndTheCountGrows() throws Exception {
        PostModel post = post(other, "text", "Salam");
        api.replyComment(other.getUserNasimID(), post.getPostID(), "Hi", "0").blockingFirst();
        RecyclerView feed = feed(3, 1);
        View detail = open(feed, 0, ViewTextFragment.class).getView();
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 1);
        ((CommentBubbleView) comments(detail).findViewHolderForAdapterPosition(0).itemView).getReply().performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_bar).getVisibility());
        send(detail, "Thanks");
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 2);
        assertEquals("دیدگاه ارسال شد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.reply_bar).getVisibility());
        assertEquals("2", shown(detail, R.id.tx_comments));
        OwnCommentView mine = (OwnCommentView) comments(detail).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Thanks", mine.getCommentText().getText().toString());
        // The server stores the reply as comment 1, with me as its author and other as the user
        // replied to.
        Comment sent = commentsOnServer(post).get(1);
        assertEquals("Thanks", sent.getText());
        assertEquals(me.getUserID(), sent.getUserId());
        assertEquals(other.getUserID(), sent.getReplyToUserId());
        back();
        waitFor(() -> ((TextCardView) feed.findViewHolderForAdapterPosition(0).itemView).getCommentCount().getText().toString().equals("2"));
    }

    @Test
    public void commentWithAChannelLinkIsRefusedAndAFirstPlainOneShownAsTheUsersOwn() throws Exception {
        PostModel post = post(other, "text", "Salam");
        View detail = open(feed(3, 1), 0, ViewTextFragment.class).getView();
        waitFor(() -> detail.findViewById(R.id.noComment).getVisibility() == View.VISIBLE);
        // Text holding a t.me link: the toast reports failure and the server holds no comment.
        send(detail, "join t.me/spam");
        // Advances the main looper's clock by 2 seconds, so the outcome of the send is handled
        // before the toast is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("دیدگاه ارسال نشد!", ShadowToast.getTextOfLatestToast());
        assertTrue(commentsOnServer(post).isEmpty());
        send(detail, "First");
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 1);
        assertTrue(comments(detail).findViewHolderForAdapterPosition(0).itemView instanceof OwnCommentView);
        assertEquals(View.GONE, detail.findViewById(R.id.noComment).getVisibility());
        assertEquals("First", commentsOnServer(post).get(0).getText());
    }

    @Test
    public void postWithClosedCommentsHidesTheCommentBarAndRefusesReplies() throws Exception {
        PostModel post = post(other, "text", "Salam");
        api.replyComment(other.getUserNasimID(), post.getPostID(), "Hi", "0").blockingFirst();
        // Editing with "1" as the last field closes comments on the post; the detail then hides
        // its comment bar.
        api.editPost(other.getUserNasimID(), post.getPostID(), "Salam", "1").blockingFirst();
        View detail = open(feed(3, 1), 0, ViewTextFragment.class).getView();
        assertEquals(View.GONE, detail.findViewById(R.id.comment_bar).getVisibility());
        assertEquals("ارسال دیدگاه برای این پست غیرفعال شده!", shown(detail, R.id.noComment));
        // Existing comments still load even though new ones are refused.
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 1);
        ((CommentBubbleView) comments(detail).findViewHolderForAdapterPosition(0).itemView).getReply().performClick();
        assertEquals("ارسال دیدگاه برای این پست غیرفعال شده!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.reply_bar).getVisibility());
    }

    private static String clipboard() {
        // Text of the first item of the primary clip; this throws if nothing has been copied yet.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // the options dialog of the comment at this position
    private Dialog commentOptions(View detail, int position) {
        View row = comments(detail).findViewHolderForAdapterPosition(position).itemView;
        (row instanceof OwnCommentView ? ((OwnCommentView) row).getIcMore() : ((CommentBubbleView) row).getIcMore()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void commentIsCopiedReportedAndTheUsersOwnDeleted() throws Exception {
        PostModel post = post(other, "text", "Salam");
        api.replyComment(other.getUserNasimID(), post.getPostID(), "Hi", "0").blockingFirst();
        api.replyComment(me.getUserNasimID(), post.getPostID(), "Mine", "0").blockingFirst();
        RecyclerView feed = feed(3, 1);
        View detail = open(feed, 0, ViewTextFragment.class).getView();
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 2 && shown(detail, R.id.tx_views).equals("1"));
        Dialog options = commentOptions(detail, 0);
        assertEquals(View.GONE, options.findViewById(R.id.delete).getVisibility()); // another user's comment on another user's post
        options.findViewById(R.id.copy).performClick();
        assertEquals("Hi", clipboard());
        commentOptions(detail, 0).findViewById(R.id.report).performClick();
        waitFor(() -> "دیدگاه گزارش شد".equals(ShadowToast.getTextOfLatestToast()));

        // Position 1 is the comment by me, so its dialog offers delete; deleting it shrinks the
        // list, the count and the server's comments by one.
        commentOptions(detail, 1).findViewById(R.id.delete).performClick();
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 1);
        assertEquals("1", shown(detail, R.id.tx_comments));
        assertEquals(1, commentsOnServer(post).size());
        back();
        // After going back, the card's comment count follows the deletion.
        waitFor(() -> ((TextCardView) feed.findViewHolderForAdapterPosition(0).itemView).getCommentCount().getText().toString().equals("1"));
    }

    @Test
    public void ownCommentDeletedAboveAnotherLeavesEachLaterRowItsKind() throws Exception {
        PostModel post = post(other, "text", "Salam");
        api.replyComment(me.getUserNasimID(), post.getPostID(), "Mine", "0").blockingFirst();
        api.replyComment(other.getUserNasimID(), post.getPostID(), "Hi", "0").blockingFirst();
        View detail = open(feed(3, 1), 0, ViewTextFragment.class).getView();
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 2);
        // Deletes the comment by me at position 0, which leaves other's comment alone at position
        // 0.
        commentOptions(detail, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 1);
        send(detail, "Again");
        // Also waits for a holder at position 1, because an adapter count of 2 does not mean the
        // new row is laid out. Each row must keep the kind that fits its author: other's as a
        // bubble, the new one by me as own.
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 2 && comments(detail).findViewHolderForAdapterPosition(1) != null);
        assertTrue(comments(detail).findViewHolderForAdapterPosition(0).itemView instanceof CommentBubbleView);
        assertTrue(comments(detail).findViewHolderForAdapterPosition(1).itemView instanceof OwnCommentView);
    }

    @Test
    public void postOwnerDeletesAnotherUsersComment() throws Exception {
        // me owns the post here, so delete is offered even on other's comment.
        PostModel post = post(me, "text", "Salam");
        api.replyComment(other.getUserNasimID(), post.getPostID(), "Hi", "0").blockingFirst();
        View detail = open(feed(3, 1), 0, ViewTextFragment.class).getView();
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 1);
        commentOptions(detail, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> comments(detail).getAdapter().getItemCount() == 0);
        assertTrue(commentsOnServer(post).isEmpty());
    }

    @Test
    public void anotherUsersPostIsSharedAsTextAndReported() throws Exception {
        post(other, "text", "Salam");
        View detail = open(feed(3, 1), 0, ViewTextFragment.class).getView();
        detail.findViewById(R.id.ic_options).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Update and delete are hidden on a post that me does not own.
        assertEquals(View.GONE, options.findViewById(R.id.update).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.delete).getVisibility());
        options.findViewById(R.id.share).performClick();
        // Share starts a chooser; the actual share intent is read from its EXTRA_INTENT extra.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Salam"));
        detail.findViewById(R.id.ic_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        waitFor(() -> "پست گزارش شد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownPostDeletedFromItsDetailLeavesTheDetailAndTheList() throws Exception {
        post(me, "text", "Salam");
        RecyclerView feed = feed(3, 1);
        View detail = open(feed, 0, ViewTextFragment.class).getView();
        detail.findViewById(R.id.ic_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Deleting both leaves the detail and empties the open feed; the server's feed must be
        // empty too.
        waitFor(() -> !(main.getCurrentFragment() instanceof ViewTextFragment) && feed.getAdapter().getItemCount() == 0);
        assertTrue(api.getMainFeed(me.getUserNasimID(), "1", "0").blockingFirst().getPosts().isEmpty());
    }

    @Test
    public void textPostIsCopiedFromItsCardAndItsDetail() throws Exception {
        post(other, "text", "Salam");
        RecyclerView feed = feed(3, 1);
        ((TextCardView) feed.findViewHolderForAdapterPosition(0).itemView).getIcCopy().performClick();
        assertEquals("Salam", clipboard());
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
        open(feed, 0, ViewTextFragment.class).getView().findViewById(R.id.ic_copy).performClick();
        assertEquals("Salam", clipboard());
        assertEquals(" کپی شد ", ShadowToast.getTextOfLatestToast());
    }

    // the detail's save icon and this choice of its dialog
    private static void save(View detail, int choice) {
        detail.findViewById(R.id.ic_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    @Test
    public void savedWallpaperIsDownloadedToTheAppFolderAndTheGalleryAndThenOpensFullScreenAndIsShared() throws Exception {
        PostModel post = post(other, "wallpaper", "sea.jpg");
        View detail = open(feed(3, 1), 0, WallpaperViewFragment.class).getView();
        detail.findViewById(R.id.ic_options).performClick();
        // Share is refused with a toast while no local file has been saved yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        assertEquals("ابتدا پست رو ذخیره کن", ShadowToast.getTextOfLatestToast());

        save(detail, R.id.save_to_gallery);
        // The latest dialog is now the download progress dialog, which closes when the download
        // ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The expected file location for the post, computed before the download ends.
        File file = new File(NasimHelper.getPostFilePath(post));
        waitFor(() -> !progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.download_progress)).getProgress());
        // The file holds the bytes uploaded by file(), sits in the wallpaper folder and was passed
        // to the media scanner.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(file.toPath()));
        assertTrue(file.getPath().contains("/Nasim/Nasim Wallpaper/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        // A second save of the same post is refused with a toast.
        save(detail, R.id.save_to_gallery);
        assertEquals("این پست قبلا ذخیره شده!", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.wallpaper_preview).performClick();
        // Clicking the preview starts FullScreenActivity with the saved file's path in the "link"
        // extra; that activity is then built from the same intent.
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(file.getPath(), full.getStringExtra("link"));
        Robolectric.buildActivity(FullScreenActivity.class, full).setup();
        detail.findViewById(R.id.ic_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        // Once the file exists, share sends it as a file Uri in EXTRA_STREAM.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cancelledOrFailedDownloadLeavesNoFile() throws Exception {
        PostModel post = post(other, "gif", "cat.gif");
        RecyclerView feed = feed(3, 1);
        View detail = open(feed, 0, GifViewFragment.class).getView();
        File file = new File(NasimHelper.getPostFilePath(post));
        TestScheduler network = new TestScheduler(); // the download and its writing wait on it until the user has cancelled
        // Both the io and the computation scheduler are replaced, so no part of the download runs
        // before triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> network);
        save(detail, R.id.save_to_gallery);
        // Cancel is clicked while the download is held; the queued actions that run afterwards
        // must close the dialog and leave no file.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        network.triggerActions();
        // The real schedulers are restored, because the next steps need the network.
        RxJavaPlugins.reset();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(file.exists());

        api.deletePost(other.getUserNasimID(), post.getPostID()).blockingFirst(); // its file is gone: no success is shown
        save(detail, R.id.save_to_gallery);
        Dialog missing = ShadowDialog.getLatestDialog();
        waitFor(() -> !missing.isShowing());
        assertEquals("دانلود انجام نشد!", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());

        // With the server stopped, the download fails while its progress dialog is showing.
        server.stop();
        save(detail, R.id.save_to_gallery);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The earlier toast had the same text, so clearing it makes sure the assert below reads
        // the toast from this failure.
        ShadowToast.reset();
        waitFor(() -> !progress.isShowing()); // the failure is told
        assertEquals("دانلود انجام نشد!", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        back();
        // Reopening the preview while the server is down: the comments progress bar must still end
        // up hidden.
        View offline = open(feed, 0, GifViewFragment.class).getView(); // its comments can't be loaded
        waitFor(() -> offline.findViewById(R.id.comments_progressbar).getVisibility() == View.GONE);
    }

    private static long saved(PostModel post) {
        // Counts local PostModel rows with this post id, which is how a favorite save is checked.
        return PostModel.count(PostModel.class, "POST_ID = ?", new String[]{post.getPostID()});
    }

    @Test
    public void eachPreviewOpenedUnderAnotherOfItsKindKeepsItsOwnPost() throws Exception {
        Class<? extends Fragment>[] previews = postEachType();
        // Two rounds of six posts make 12 cards. Positions 0 to 5 hold the second round and 6 to
        // 11 the first, in the same type order, so posts.get(i + 6) is the older post of the same
        // type as posts.get(i).
        postEachType();
        List<PostModel> posts = api.getMainFeed(me.getUserNasimID(), "1", "0").blockingFirst().getPosts();
        RecyclerView feed = feed(3, 12);
        for (int i = 0; i < previews.length; i++) {
            View detail = open(feed, i, previews[i]).getView();
            // Pushes a second preview of the same class for the older post, then goes back to the
            // first preview. The save below must still reach the first preview's post, not the one
            // shown last.
            main.pushFragment((Fragment) previews[i].getMethod("newInstance", PostModel.class).invoke(null, posts.get(i + 6)));
            back();
            // The text preview has a favorite icon; the other previews save to favorites through
            // the download dialog.
            if (i == 0) detail.findViewById(R.id.ic_favorite).performClick();
            else save(detail, R.id.save_to_fav);
            assertEquals(1, saved(posts.get(i)));
            assertEquals(0, saved(posts.get(i + 6)));
            back();
        }
    }

    @Test
    public void gifSavedFromItsPreviewPlaysFromTheSavedFile() throws Exception {
        PostModel post = post(other, "gif", "cat.gif");
        View detail = open(feed(3, 1), 0, GifViewFragment.class).getView();
        save(detail, R.id.save_to_gallery);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // After a successful save, clicking the gif preview must hide the playGif view.
        assertTrue(new File(NasimHelper.getPostFilePath(post)).exists());
        detail.findViewById(R.id.gif_preview).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.playGif).getVisibility());
    }

    private RecyclerView favorites() throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        if (!(main.getCurrentFragment() instanceof FavoriteFragment)) {
            main.findViewById(R.id.ic_settings).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView settings = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.rv_profile);
            settings.findViewHolderForAdapterPosition(3).itemView.performClick();
            ShadowLooper.idleMainLooper();
        }
        View root = main.getCurrentFragment().getView();
        waitFor(() -> root.findViewById(R.id.rv_posts) != null);
        return (RecyclerView) root.findViewById(R.id.rv_posts);
    }

    @Test
    public void eachPreviewSavesItsPostToTheFavoritesListWhichUnsavesIt() throws Exception {
        Class<? extends Fragment>[] previews = postEachType();
        RecyclerView feed = feed(3, 6);
        RecyclerView favorites = favorites();
        for (int i = 0; i < previews.length; i++) {
            ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(3).performClick();
            View detail = open(feed, i, previews[i]).getView();
            if (i == 0) detail.findViewById(R.id.ic_favorite).performClick();
            else save(detail, R.id.save_to_fav);
            assertEquals("ذخیره شد", ShadowToast.getTextOfLatestToast());
            // Copied into a final local for the lambda; the favorites list grows by one with each
            // preview.
            int saved = i + 1;
            waitFor(() -> favorites.getAdapter().getItemCount() == saved); // FAVORITE_EVENT reloads the open list
            back();
        }
        RecyclerView list = favorites();
        View detail = open(list, 5, ViewTextFragment.class).getView(); // the newest saved first, the text last
        detail.findViewById(R.id.ic_favorite).performClick();
        assertEquals("حذف شد", ShadowToast.getTextOfLatestToast());
        // PostsFragment.loadFavorites empties and refills the list off the main thread: back once it is done
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        back();
        assertTrue(main.getCurrentFragment() instanceof FavoriteFragment);
    }

    @Test
    public void videoPlaysSeeksAndGoesFullScreenUntilBack() throws Exception {
        post(other, "video", "trip.mp4");
        RecyclerView feed = feed(3, 1);
        ((VideoCardView) feed.findViewHolderForAdapterPosition(0).itemView).getPlayVideo().performClick();
        waitFor(() -> main.getCurrentFragment() instanceof VideoViewFragment);
        View detail = main.getCurrentFragment().getView();
        // The VideoView is the first child of the video_view container.
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) detail.findViewById(R.id.video_view)).getChildAt(0);
        ShadowVideoView player = shadowOf(video);
        assertTrue(player.getVideoURIString().endsWith(".mp4"));
        // The shadow VideoView loads no media, so the test sets a 10 second duration and fires
        // onPrepared itself to start playback.
        player.setDuration(10000);
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, detail.findViewById(R.id.progress_bar).getVisibility());

        SeekBar seekBar = (SeekBar) detail.findViewById(R.id.seekBar);
        // User progress 40 on a 10000 ms video seeks to 40 * 10000 / 100 = 4000 ms, so the bar
        // runs from 0 to 100 as a share of the duration.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        assertEquals(4000, video.getCurrentPosition());

        // Full screen hides the content and the comment bar. The first back leaves full screen but
        // keeps the fragment; the second back leaves the fragment.
        detail.findViewById(R.id.ic_fullscreen).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.comment_bar).getVisibility());
        back();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.content_layout).getVisibility());
        assertTrue(main.getCurrentFragment() instanceof VideoViewFragment);
        back();
        assertFalse(main.getCurrentFragment() instanceof VideoViewFragment);
    }
}
