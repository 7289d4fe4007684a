/*
 * Each test seeds the backend through its own ApiService with posts, follows, likes, uploads or
 * messages, mostly from three users, then starts MainActivity on one bottom-bar tab as the first
 * user and drives its views. Views are found by walking the decor view with all, find, card and
 * text, which count only views that are shown, and every wait goes through waitFor, which idles
 * the main looper while network answers arrive. Paging checks record adapter inserts with inserts,
 * make one page request fail by refusing the session id or by swapping in an ApiService that
 * cannot connect, and then check that a later scroll loads that page once. Tabs used: 0 own
 * profile, 1 categories, 3 search, 4 following feed.
 */
package com.bridetia.view.fragment2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.adapter.PostAdapter;
import com.bridetia.view.feed.FollowUserView;
import com.bridetia.app.App;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.activity.tools.FullScreenActivity;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.feed.TextCardView;
import com.bridetia.view.feed.ConversationView;
import com.bridetia.view.fragment.EditProfileFragment;
import com.bridetia.view.fragment.detail.SettingsFragment;
import com.bridetia.view.feed.GifItemView;
import com.bridetia.view.feed.HistoryRowView;
import com.bridetia.view.feed.RingtoneCardView;
import com.bridetia.view.feed.GifVideoItemView;
import com.bridetia.view.feed.VideoCardView;
import com.bridetia.view.fragment.feed.MainFragment;
import com.bridetia.view.preview.VideoViewFragment;
import com.bridetia.view.feed.UserFollowView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The browsing jobs from MainActivity against the backend replacement: feeds, search, profiles, follow and block
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class BrowseTest {

    private BackendServer server;
    private ApiService api;
    private UserModel me, sara, reza;
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        ApiModule module = new ApiModule();
        // The test's own client is built only after the address property is set, so it talks to
        // the same server as the app.
        api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        me = user("+989121111111", "ali_me", "Ali");
        sara = user("+989122222222", "sara_b", "Sara");
        reza = user("+989123333333", "reza_c", "Reza");
        // Only the session ids are stored, so MainActivity starts as the first user.
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId(me.getUserID());
        session.setUserNasimId(me.getUserNasimID());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Logs in by SMS with the code the stub server recorded for that number, takes the first user
     * of the answer, and gives it a username and display name; the app's session is not touched.
     */
    private UserModel user(String mobile, String username, String name) {
        api.login(mobile, "sms").blockingFirst();
        UserModel user = api.verifyLogin(mobile, server.sentCode(mobile)).blockingFirst().get(0);
        api.updateProfile(user.getUserNasimID(), username, name, "", "").blockingFirst();
        return user;
    }

    /**
     * Posts plain text as the user; the feeds show it as a text card.
     */
    private void text(UserModel user, String text) {
        api.sendComment("", text, "", user.getUserNasimID(), "0").blockingFirst();
    }

    private void follow(UserModel who, UserModel whom) {
        api.followUser(who.getUserNasimID(), whom.getUserID(), "").blockingFirst();
    }

    /**
     * The first user's main feed, page 1, newest first: after two texts and a video, index 0 is
     * the video and index 2 the older text.
     */
    private PostModel newest(int index) {
        return api.getMainFeed(me.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(index);
    }

    private static RequestBody body(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * Every upload part carries the same 4x2 PNG; only its part name and file name differ.
     */
    private static MultipartBody.Part file(String name, String fileName) {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return MultipartBody.Part.createFormData(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), out.toByteArray()));
    }

    // a post of the type with a small file (a picture; the feeds only show its address)
    private void media(UserModel user, String type, String title) {
        RequestBody secure = body(user.getUserNasimID()), none = body(""), two = body("2"), four = body("4"), close = body("0");
        // The type picks the upload call; a gif's title is also its file name.
        if (type.equals("ringtone"))
            api.uploadRingtone(file("ringtone", "a.mp3"), file("thumb", "c.png"), body(title), none, secure, four, body("5000"), close).blockingFirst();
        else if (type.equals("video"))
            api.uploadVideo(file("video", "a.mp4"), file("thumb", "c.png"), body(title), none, secure, four, two, four, body("5000"), close).blockingFirst();
        else // "gif": a .gif or an .mp4 played as a gif
            api.uploadGif(file("gif", title), file("thumb", "c.png"), body(title), none, secure, four, two, four, none, close).blockingFirst();
    }

    private List<UserModel> following(UserModel user) {
        return api.getFollowing(user.getUserNasimID(), user.getUserID(), "1", "").blockingFirst().getUsers();
    }

    // what a pull on the list hands on
    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it lets a
        // test call onRefresh as a finished pull would, without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    // where each insert into the list starts, and how many rows it adds
    public static List<Integer> inserts(RecyclerView list) {
        // The observer sees only inserts made after it is registered, so the first page is not
        // recorded; the list holds flat start, count pairs, for example 21, 2 is one insert of two
        // rows at position 21, and a failed page request adds nothing.
        List<Integer> found = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                found.addAll(Arrays.asList(start, count));
            }
        });
        return found;
    }

    // an ApiService whose server does not answer
    private ApiService deadApi() {
        // Port 1 on the local host has no server here, so each request fails; the property is put
        // back at once so clients built later still reach the test server.
        System.setProperty("nasim.server", "http://127.0.0.1:1");
        ApiModule module = new ApiModule();
        ApiService dead = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        System.setProperty("nasim.server", server.url());
        return dead;
    }

    private static <T> T child(android.support.v4.app.Fragment parent, Class<T> type) {
        // Only fragments already in the parent's child manager are scanned; the first one of the
        // type is returned, null if none.
        for (android.support.v4.app.Fragment page : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(page)) return type.cast(page);
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper between checks so answers posted to
        // the main thread are handled; the last assert fails the test with the final check if time
        // ran out.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    private View start(int tab) {
        // A new activity is built for each start, and the tab is clicked only after pending
        // startup work has run.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper();
        return root();
    }

    static <T> List<T> all(View view, Class<T> type, List<T> found) {
        // isShown requires the view and all its ancestors to be visible, so hidden pages and gone
        // layouts are skipped; the walk is depth first, so find returns the first shown match in
        // tree order.
        if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    static <T> T find(View view, Class<T> type) {
        List<T> found = all(view, type, new ArrayList<T>());
        return found.isEmpty() ? null : found.get(0);
    }

    // the card or row of this type that shows the text
    static <T extends View> T card(View view, Class<T> type, String text) {
        // A card matches when any shown TextView inside it contains the text, so a short text also
        // matches a longer one.
        for (T card : all(view, type, new ArrayList<T>()))
            if (text(card, text) != null) return card;
        return null;
    }

    static TextView text(View view, String text) {
        for (TextView t : all(view, TextView.class, new ArrayList<TextView>()))
            if (t.getText().toString().contains(text)) return t;
        return null;
    }

    @Test
    public void followingFeedShowsFollowedPostsAndSuggestionsWhoseFollowButtonFollows() throws Exception {
        text(sara, "Hello from Sara");
        text(reza, "Reza was here");
        // The first user follows sara and sara follows reza, so sara's post is in the feed, reza's
        // is not, and reza is suggested as followed by sara.
        follow(me, sara);
        follow(sara, reza);
        View root = start(4);
        waitFor(() -> text(root, "Hello from Sara") != null);
        assertNull(text(root, "Reza was here"));
        waitFor(() -> find(root, FollowUserView.class) != null);
        FollowUserView suggestion = find(root, FollowUserView.class);
        assertEquals("Reza", suggestion.getUserName().getText().toString());
        assertTrue(suggestion.getFromUser().getText().toString().endsWith("Sara"));
        // Counted before the list is rebound, to compare with the count after it.
        int listening = receivers("FOLLOW_EVENT");
        ((RecyclerView) root.findViewById(R.id.rv_posts)).getAdapter().notifyDataSetChanged(); // as a refresh does
        ShadowLooper.idleMainLooper();
        assertEquals(listening, receivers("FOLLOW_EVENT")); // the suggestions' adapter left stops listening
        // The suggestion view is looked up again, since the rebind may have replaced it.
        suggestion = find(root, FollowUserView.class);
        suggestion.getBtnFollow().performClick();
        // Following reza from the suggestion makes two followed users.
        waitFor(() -> following(me).size() == 2);
    }

    @Test
    public void emptyFollowingFeedWelcomesAndFindFriendsFollowsFromTheList() throws Exception {
        text(sara, "Hello from Sara");
        View root = start(4);
        // With nobody followed, the feed shows its welcome layout instead of posts.
        waitFor(() -> root.findViewById(R.id.layout_welcome).isShown());
        root.findViewById(R.id.findFriends).performClick();
        assertTrue(main.getCurrentFragment() instanceof SubCategoryFragment);
        waitFor(() -> card(root, UserFollowView.class, "Sara") != null);
        UserFollowView row = card(root, UserFollowView.class, "Sara");
        row.getBtnFollow().performClick();
        waitFor(() -> following(me).size() == 1);
        // The row's button label changes once the follow is stored.
        assertEquals("دنبال\u200cشده", row.getBtnFollow().getText().toString());
        main.onBackPressed();
        // Back on the feed, sara's post now appears because she is followed.
        waitFor(() -> text(root(), "Hello from Sara") != null);
    }

    @Test
    public void followingFeedLoadsTheNextPageOnScrollAndNewPostsOnPull() throws Exception {
        for (int i = 0; i < 22; i++) text(sara, "post " + i);
        follow(me, sara);
        View root = start(4);
        waitFor(() -> text(root, "post 21") != null);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_posts);
        waitFor(() -> list.getAdapter().getItemCount() == 21); // 20 posts and the suggestions row
        List<Integer> inserted = inserts(list);
        PostsFragment feed = child(main.getCurrentFragment(), PostsFragment.class);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserNasimId("gone"); // the server refuses the next page
        list.scrollBy(0, 100000);
        // The failed page must clear the loading flag and hide the wheel, or no later scroll could
        // ask again.
        waitFor(() -> !feed.loading && feed.loadMoreProgress.getVisibility() == View.GONE);
        session.setUserNasimId(me.getUserNasimID());
        // Scrolling up and back down gives the list a new move to the bottom, which asks for the
        // page again.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        // One insert of two rows at 21, after the 20 posts and the suggestions row: the failed try
        // inserted nothing and the page was not added twice.
        assertEquals(Arrays.asList(21, 2), inserted);
        text(sara, "fresh");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        // A pull reloads the first page: the list drops back to 21 rows, with the new post at the
        // top.
        refreshListener(refresh).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(0);
        waitFor(() -> text(root, "fresh") != null);
    }

    @Test
    public void searchShowsTheMainFeedThenPostsAndUsersOfAQueryAndOffersItAgainWhileTyping() throws Exception {
        text(sara, "Sara at the sea");
        text(reza, "Red car");
        View root = start(3);
        // Before any query the search tab shows the main feed, which holds both users' posts.
        waitFor(() -> text(root, "Sara at the sea") != null && text(root, "Red car") != null);
        EditText box = (EditText) root.findViewById(R.id.edit_search);
        box.setText("sara");
        root.findViewById(R.id.ic_search).performClick();
        waitFor(() -> text(root, "Red car") == null && text(root, "Sara at the sea") != null);
        ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        // Page 0 of the pager holds the users found; the query matches sara's name, not reza's.
        pager.setCurrentItem(0);
        waitFor(() -> card(root, UserFollowView.class, "Sara") != null);
        assertNull(card(root, UserFollowView.class, "Reza"));

        box.setText("zzz"); // no result: the last query's rows go
        root.findViewById(R.id.ic_search).performClick();
        waitFor(() -> root.findViewById(R.id.no_post).isShown() && card(root, UserFollowView.class, "Sara") == null);
        pager.setCurrentItem(1);
        // The posts page must also show its empty view and drop the earlier result.
        waitFor(() -> root.findViewById(R.id.no_post).isShown() && text(root, "Sara at the sea") == null);

        // Typing a prefix offers earlier queries that start with it: "sara" matches "sa", "zzz"
        // does not.
        box.setText("sa");
        RecyclerView history = (RecyclerView) root.findViewById(R.id.rv_search_history);
        waitFor(() -> history.isShown() && card(history, HistoryRowView.class, "sara") != null);
        assertNull(card(history, HistoryRowView.class, "zzz"));
        // Picking a history row puts the word in the box and runs the search again.
        card(history, HistoryRowView.class, "sara").performClick();
        assertEquals("sara", box.getText().toString());
        waitFor(() -> text(root, "Sara at the sea") != null);
    }

    @Test
    public void aSearchAfterTheExploreFeedWasScrolledShowsTheFirstPageOfItsResults() throws Exception {
        text(sara, "Sara at the sea");
        // Twenty-three posts in all: the first page shows 20 and the second has 3.
        for (int i = 0; i < 22; i++) text(reza, "post " + i);
        View root = start(3);
        List<RecyclerView> lists = all(root, RecyclerView.class, new ArrayList<RecyclerView>());
        // Only the posts lists are kept, and the first of them is taken as the explore feed.
        lists.removeIf(list -> list.getId() != R.id.rv_posts);
        RecyclerView explore = lists.get(0);
        waitFor(() -> explore.getAdapter().getItemCount() == 20);
        List<Integer> inserted = inserts(explore);
        SearchFragment feed = child(main.getCurrentFragment(), SearchFragment.class);
        ApiService live = feed.apiService;
        // The fragment's apiService field is swapped for one that cannot connect, so the next page
        // fails without touching the session.
        feed.apiService = deadApi();
        explore.scrollBy(0, 100000);
        waitFor(() -> !feed.isLoading && feed.loadMoreProgress.getVisibility() == View.GONE);
        feed.apiService = live;
        explore.scrollBy(0, -300);
        explore.scrollBy(0, 100000);
        waitFor(() -> explore.getAdapter().getItemCount() == 23);
        // One insert of 3 rows at 20: the failed request added nothing.
        assertEquals(Arrays.asList(20, 3), inserted);
        ((EditText) root.findViewById(R.id.edit_search)).setText("sea");
        root.findViewById(R.id.ic_search).performClick();
        // A new query replaces the scrolled explore rows with its own first page, here the one
        // post containing "sea".
        waitFor(() -> explore.getAdapter().getItemCount() == 1 && text(root, "Sara at the sea") != null);
    }

    @Test
    public void usersFoundAndFollowersLoadTheirNextPageAgainAfterAFailedOneAndAfterANewSearch() throws Exception {
        // Twenty-two new users follow the first user, each with a fan_ username, so a search for
        // "fan" finds them all, 20 on the first page.
        for (int i = 0; i < 22; i++) follow(user("+9891240000" + (10 + i), "fan_" + i, "Fan " + i), me);
        View root = start(3);
        ((EditText) root.findViewById(R.id.edit_search)).setText("fan");
        root.findViewById(R.id.ic_search).performClick();
        ((ViewPager) root.findViewById(R.id.view_pager)).setCurrentItem(0);
        SearchUsersFragment found = child(main.getCurrentFragment(), SearchUsersFragment.class);
        waitFor(() -> found.users.size() == 20);
        List<Integer> inserted = inserts(found.recyclerView);
        ApiService live = found.apiService;
        found.apiService = deadApi();
        found.recyclerView.scrollBy(0, 100000);
        waitFor(() -> !found.loading && found.progressWheel.getVisibility() == View.GONE);
        found.apiService = live;
        found.recyclerView.scrollBy(0, -300);
        found.recyclerView.scrollBy(0, 100000);
        waitFor(() -> found.users.size() == 22);
        assertEquals(Arrays.asList(20, 2), inserted);
        found.recyclerView.scrollBy(0, 100000); // a third page: none left
        // With all 22 loaded, a further scroll moves the page counter to 3 and finds nothing, and
        // the wheel must still be hidden.
        waitFor(() -> found.page == 3 && found.progressWheel.getVisibility() == View.GONE);
        root.findViewById(R.id.ic_search).performClick(); // the same search again
        // The repeated search resets the list to its first 20, and paging must work again from
        // there, so the page counter and the end state were reset too.
        waitFor(() -> found.users.size() == 20);
        found.recyclerView.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        found.recyclerView.scrollBy(0, 100000);
        waitFor(() -> found.users.size() == 22);

        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        // The own profile shows 22 followers; tapping the count opens the followers list, paged
        // the same way.
        waitFor(() -> shown(R.id.followers_count).startsWith("22\n"));
        root().findViewById(R.id.followers_count).performClick();
        ShadowLooper.idleMainLooper();
        UsersListFragment fans = child(main.getCurrentFragment(), UsersListFragment.class);
        waitFor(() -> fans.users.size() == 20);
        List<Integer> added = inserts(fans.recyclerView);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserNasimId("gone"); // the server refuses the next page
        fans.recyclerView.scrollBy(0, 100000);
        waitFor(() -> !fans.loadingMore && fans.loadMoreWheel.getVisibility() == View.GONE);
        session.setUserNasimId(me.getUserNasimID());
        fans.recyclerView.scrollBy(0, -300);
        fans.recyclerView.scrollBy(0, 100000);
        waitFor(() -> fans.users.size() == 22);
        assertEquals(Arrays.asList(20, 2), added);
    }

    @Test
    public void profilePostsLoadTheirNextPageAtTheBottom() throws Exception {
        for (int i = 0; i < 22; i++) text(me, "mine " + i);
        View root = start(0);
        RecyclerView posts = (RecyclerView) root.findViewById(R.id.rv_posts);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 20);
        List<Integer> inserted = inserts(posts);
        ((NestedScrollView) root.findViewById(R.id.nested_scroll_view)).scrollTo(0, 1000000);
        waitFor(() -> posts.getAdapter().getItemCount() == 22);
        assertEquals(Arrays.asList(20, 2), inserted);
    }

    @Test
    public void hashtagListLoadsItsNextPageAndAPullShowsItsFirstPageAgain() throws Exception {
        for (int i = 0; i < 22; i++) text(sara, "tag " + i + " #blue");
        follow(me, sara);
        View root = start(4);
        waitFor(() -> card(root, TextCardView.class, "tag 21 #blue") != null);
        // Taps the #blue link in the newest card to open the hashtag screen of all 22 tagged
        // posts, 20 at first.
        tap(card(root, TextCardView.class, "tag 21 #blue").getDescription(), "#blue");
        SearchHashTagFragment tag = (SearchHashTagFragment) main.getCurrentFragment();
        waitFor(() -> tag.posts.size() == 20);
        tag.postsList.scrollBy(0, 100000);
        waitFor(() -> tag.posts.size() == 22);
        // A pull returns the list to the first 20 and must end the refresh spinner.
        refreshListener(tag.refreshLayout).onRefresh();
        waitFor(() -> tag.posts.size() == 20 && !tag.refreshLayout.isRefreshing());
    }

    @Test
    public void categoryFromTheDashboardShowsItsNewestAndItsPopularPosts() throws Exception {
        text(sara, "Older text");
        text(sara, "Newer text");
        media(sara, "video", "A video");
        // reza likes the older text, newest(2) after the video and the newer text, so it ranks
        // first among the popular posts.
        api.likePost(reza.getUserNasimID(), newest(2).getPostID(), "").blockingFirst();
        View root = start(1);
        RecyclerView units = (RecyclerView) root.findViewById(R.id.rv_units);
        // Five units are laid out; the third opens a category screen, checked by its header.
        waitFor(() -> units.getChildCount() == 5);
        units.getChildAt(2).performClick();
        assertEquals("پیامک", ((TextView) root().findViewById(R.id.unit_header)).getText().toString());
        ViewPager pager = (ViewPager) root().findViewById(R.id.view_pager);
        // Pager item 0 holds the popular posts and item 1 the newest.
        PostsFragment popular = (PostsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        PostsFragment newest = (PostsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        waitFor(() -> newest.posts.size() == 3 && popular.posts.size() == 3); // and the suggestions row
        assertEquals("Newer text", newest.posts.get(0).getDescription());
        assertEquals("Older text", newest.posts.get(1).getDescription());
        assertEquals("Older text", popular.posts.get(0).getDescription());
        // The popular list holds the liked older text first and the suggestions entry, with ID
        // "-1", at index 2.
        assertEquals("-1", popular.posts.get(2).getPostID());
        assertNotNull(text(root(), "Newer text"));
        // The video is not part of this category, so only the text posts appear.
        assertNull(text(root(), "A video"));
    }

    // a tap on a link: the link's own handler, then the text view's click
    private static void tap(AppLinkableTextView view, String link) {
        // Only spans covering exactly the link's text fire; the view's click still runs
        // afterwards, so the tests catch a post opening on a link tap.
        for (ClickableSpan span : ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)) {
            Spanned text = (Spanned) view.getText();
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) span.onClick(view);
        }
        view.performClick();
    }

    @Test
    public void hashtagAndMentionInAPostOpenTheirScreensAndNotThePost() throws Exception {
        text(sara, "Sea #blue by @reza_c");
        text(reza, "Sky #blue");
        text(reza, "Sky without tag");
        follow(me, sara);
        View root = start(4);
        waitFor(() -> card(root, TextCardView.class, "Sea #blue") != null);
        tap(card(root, TextCardView.class, "Sea #blue").getDescription(), "#blue");
        assertTrue(main.getCurrentFragment() instanceof SearchHashTagFragment);
        // The hashtag screen lists both #blue posts, including reza's although the first user does
        // not follow him, and leaves the untagged post out.
        waitFor(() -> text(root(), "Sky #blue") != null && text(root(), "Sea #blue") != null);
        assertNull(text(root(), "Sky without tag"));
        card(root(), TextCardView.class, "Sky #blue").getLikeButton().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", card(root(), TextCardView.class, "Sky #blue").getLikeCount().getText().toString()); // counted once
        main.onBackPressed();
        waitFor(() -> card(root(), TextCardView.class, "Sea #blue") != null);
        // The mention @reza_c opens reza's profile, which shows his untagged post.
        tap(card(root(), TextCardView.class, "Sea #blue").getDescription(), "@reza_c");
        assertTrue(main.getCurrentFragment() instanceof ProfileFragment);
        waitFor(() -> text(root(), "Sky without tag") != null);
        assertEquals("Reza", ((TextView) root().findViewById(R.id.user_display_name)).getText().toString());
        main.onBackPressed();
        // Back from the profile lands on the feed again.
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
    }

    @Test
    public void ringtoneAndGifInTheFeedPlayAndStopWhenTheListPausesAndAVideoOpensItsPage() throws Exception {
        media(sara, "video", "Trip");
        media(sara, "gif", "dance.mp4");
        media(sara, "gif", "cat.gif");
        media(sara, "ringtone", "Song");
        follow(me, sara);
        // The shadow MediaPlayer only plays a source it knows: the ringtone's URL, newest(0) since
        // it was posted last, is registered with a 5000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest(0).getRingtoneUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View root = start(4);
        waitFor(() -> find(root, RingtoneCardView.class) != null);
        RingtoneCardView ringtone = find(root, RingtoneCardView.class);
        ringtone.getPlayIcon().performClick();
        // Play creates and starts the shared App.mediaPlayer; a second tap stops it and clears the
        // field.
        waitFor(() -> App.mediaPlayer != null && App.mediaPlayer.isPlaying());
        ringtone.getPlayIcon().performClick();
        assertNull(App.mediaPlayer);

        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_posts);
        list.scrollBy(0, 300);
        // The gif rows lie below the ringtone; each scroll of 300 brings the next one into view.
        waitFor(() -> find(root, GifItemView.class) != null);
        GifItemView picture = find(root, GifItemView.class);
        picture.getPlayGif().performClick();
        // Tapping play on the .gif hides its play button while it plays.
        waitFor(() -> !picture.getPlayGif().isShown());
        list.scrollBy(0, 300);
        waitFor(() -> find(root, GifVideoItemView.class) != null);
        GifVideoItemView gif = find(root, GifVideoItemView.class);
        gif.getPlayGif().performClick();
        // The .mp4 gif plays in a VideoView inside its container, and onPrepared is called by hand
        // here to start it.
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) gif.getVideoView()).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().endsWith(".mp4"));
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(gif.getVideoView().isShown() && video.isPlaying());
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        find(root, RingtoneCardView.class).getPlayIcon().performClick();
        waitFor(() -> App.mediaPlayer != null && App.mediaPlayer.isPlaying());
        // The ringtone is played again from the top so a progress runnable is queued before its
        // row is rebound.
        list.getAdapter().notifyItemChanged(list.getChildAdapterPosition(find(root, RingtoneCardView.class)));
        ShadowLooper.idleMainLooper();
        assertEquals(1, progressRunnables()); // the rebound row's runnable took the place of the one before

        // The feed's PostsFragment is kept so its posts can be read after the tab is left.
        PostsFragment feed = null;
        for (android.support.v4.app.Fragment page : main.getCurrentFragment().getChildFragmentManager().getFragments())
            if (page instanceof PostsFragment) feed = (PostsFragment) page;
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(3).performClick(); // another tab
        // Leaving the tab stops and clears the player.
        assertNull(App.mediaPlayer);
        // Posts are newest first: ringtone, cat.gif, dance.mp4, video, so index 2 is the mp4.
        assertEquals(0, feed.posts.get(2).getState()); // the mp4's card is back to its still

        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(4).performClick();
        list.scrollBy(0, 2000);
        waitFor(() -> find(root(), VideoCardView.class) != null);
        // Tapping a video card opens its own page rather than playing in the list.
        find(root(), VideoCardView.class).performClick();
        assertTrue(main.getCurrentFragment() instanceof VideoViewFragment);
    }

    // the receivers LocalBroadcastManager keeps for this action
    private static int receivers(String action) {
        // Reads the private mActions map of LocalBroadcastManager, where each action maps to the
        // records of receivers registered for it.
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mActions");
        return actions.get(action).size();
    }

    // the ringtone rows' progress runnables waiting in the main queue
    private static int progressRunnables() {
        int count = 0;
        // Walks the main looper's private message list through next; a callback whose class name
        // starts with PostAdapter$ is a class nested in PostAdapter, counted here as a progress
        // runnable.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(PostAdapter.class.getName() + "$")) count++;
        return count;
    }

    private String shown(int id) {
        return ((TextView) root().findViewById(id)).getText().toString();
    }

    private List<UserModel> blockedByMe() {
        return api.getBlockedUsers(me.getUserNasimID(), "1").blockingFirst().getUsers();
    }

    // Sara's profile, opened from her name on her post in the following feed
    private void openSarasProfile() throws Exception {
        // The first user follows sara so her post reaches the feed, and tapping the name on it
        // opens her profile.
        text(sara, "Hello from Sara");
        follow(me, sara);
        View root = start(4);
        waitFor(() -> card(root, TextCardView.class, "Hello from Sara") != null);
        card(root, TextCardView.class, "Hello from Sara").getUserName().performClick();
        assertTrue(main.getCurrentFragment() instanceof ProfileFragment);
        waitFor(() -> text(root(), "Hello from Sara") != null);
    }

    @Test
    public void profileShowsCountsPostsAndFollowListsAndItsButtonUnfollowsAndFollows() throws Exception {
        // reza and sara follow each other and openSarasProfile adds the first user, so her profile
        // shows 1 post, 2 followers and 1 followed user.
        follow(reza, sara);
        follow(sara, reza);
        openSarasProfile();
        assertEquals("Sara", shown(R.id.user_display_name));
        assertEquals("@sara_b", shown(R.id.username));
        assertEquals("1\nپست", shown(R.id.post_count));
        assertEquals("2\nدنبال\u200cکننده", shown(R.id.followers_count));
        assertEquals("1\nدنبال\u200cشده", shown(R.id.following_count));
        // The button unfollows and then follows again, and the follower count changes with each.
        root().findViewById(R.id.btn_follow).performClick();
        waitFor(() -> following(me).isEmpty() && shown(R.id.followers_count).startsWith("1\n"));
        root().findViewById(R.id.btn_follow).performClick();
        waitFor(() -> following(me).size() == 1 && shown(R.id.followers_count).startsWith("2\n"));
        assertEquals("1\nدنبال\u200cشده", shown(R.id.following_count));

        root().findViewById(R.id.followers_count).performClick();
        // Her followers list holds reza and the first user; her following list holds only reza.
        waitFor(() -> card(root(), UserFollowView.class, "Reza") != null && card(root(), UserFollowView.class, "Ali") != null);
        main.onBackPressed();
        root().findViewById(R.id.following_count).performClick();
        waitFor(() -> card(root(), UserFollowView.class, "Reza") != null);
        assertNull(card(root(), UserFollowView.class, "Ali"));
        // Following reza from that list makes two followed users.
        card(root(), UserFollowView.class, "Reza").getBtnFollow().performClick();
        waitFor(() -> following(me).size() == 2);
        main.onBackPressed();
        // Two back presses leave the list and the profile, returning to the feed.
        main.onBackPressed();
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        waitFor(() -> find(root(), FollowUserView.class) != null // the feed's suggestions row heard it too
                && find(root(), FollowUserView.class).getBtnFollow().getText().toString().equals("دنبال\u200cشده"));
    }

    @Test
    public void ownProfileTabOpensEditAndSettingsAndTheAvatarFullScreen() throws Exception {
        // The upload answers with the avatar's URL, later expected as the full-screen link.
        String avatar = api.uploadAvatar(body(me.getUserNasimID()), file("avatar", "me.png"), body("")).blockingFirst();
        View root = start(0);
        waitFor(() -> shown(R.id.user_display_name).equals("Ali"));
        // On one's own profile the follow button acts as the edit button and the block icon is
        // hidden.
        assertEquals("ویرایش\u200c نمایه", shown(R.id.btn_follow));
        assertTrue(!root.findViewById(R.id.ic_block).isShown());
        root.findViewById(R.id.btn_follow).performClick();
        assertTrue(main.getCurrentFragment() instanceof EditProfileFragment);
        main.onBackPressed();
        root().findViewById(R.id.ic_settings).performClick();
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        main.onBackPressed();
        // Tapping the avatar starts FullScreenActivity with the stored avatar URL as its link
        // extra.
        root().findViewById(R.id.user_avatar).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(avatar, full.getStringExtra("link"));
    }

    @Test
    public void blockFromAProfileAndUnblockWithItsButton() throws Exception {
        openSarasProfile();
        root().findViewById(R.id.ic_block).performClick();
        // The block icon asks first; the dialog's block button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        waitFor(() -> blockedByMe().size() == 1 && shown(R.id.btn_follow).equals("مسدود شده"));
        assertTrue(!root().findViewById(R.id.ic_block).isShown());
        // Blocking also ends the first user's follow of sara.
        assertTrue(following(me).isEmpty());
        // On a blocked profile the follow button unblocks, and the block icon comes back.
        root().findViewById(R.id.btn_follow).performClick();
        waitFor(() -> blockedByMe().isEmpty() && root().findViewById(R.id.ic_block).isShown());
    }

    @Test
    public void blockFromTheChatListAndTheChatAndUnblockInTheBlockedUsersList() throws Exception {
        // sara sends a message first, so a conversation exists for the chat list later.
        api.sendPrivateMessage(sara.getUserNasimID(), me.getUserID(), "Hi Ali").blockingFirst();
        openSarasProfile();
        root().findViewById(R.id.ic_chats).performClick();
        assertTrue(main.getCurrentFragment() instanceof ChatFragment);
        root().findViewById(R.id.ic_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        // Blocking inside the chat shows the block bar; tapping the bar unblocks.
        waitFor(() -> blockedByMe().size() == 1 && root().findViewById(R.id.layout_block_bar).isShown());
        root().findViewById(R.id.layout_block_bar).performClick();
        waitFor(() -> blockedByMe().isEmpty() && root().findViewById(R.id.ic_block).isShown());

        // Two back presses leave the chat and the profile for the feed screen, whose pager holds
        // the chats.
        main.onBackPressed();
        main.onBackPressed();
        ((ViewPager) root().findViewById(R.id.view_pager)).setCurrentItem(0); // the chats
        waitFor(() -> card(root(), ConversationView.class, "Hi Ali") != null);
        // A long press on the conversation offers blocking through a dialog.
        card(root(), ConversationView.class, "Hi Ali").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        waitFor(() -> blockedByMe().size() == 1);

        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        waitFor(() -> root().findViewById(R.id.ic_settings).isShown());
        root().findViewById(R.id.ic_settings).performClick();
        RecyclerView settings = (RecyclerView) root().findViewById(R.id.rv_profile);
        // Waits until row 2 is laid out before clicking it to open privacy, whose blocked-users
        // button lists sara.
        waitFor(() -> settings.getChildCount() > 2);
        settings.findViewHolderForAdapterPosition(2).itemView.performClick();
        root().findViewById(R.id.blocked_users).performClick();
        waitFor(() -> card(root(), UserFollowView.class, "Sara") != null);
        UserFollowView row = card(root(), UserFollowView.class, "Sara");
        // A blocked user's row shows the same label as a blocked profile's button, and its button
        // unblocks.
        assertEquals("مسدود شده", row.getBtnFollow().getText().toString());
        row.getBtnFollow().performClick();
        waitFor(() -> blockedByMe().isEmpty());
        // A pull reloads the list, which now drops sara and shows the empty view.
        refreshListener((SwipeRefreshLayout) root().findViewById(R.id.refreshLayout)).onRefresh();
        waitFor(() -> card(root(), UserFollowView.class, "Sara") == null && root().findViewById(R.id.no_blocks).isShown());
    }
}
