/*
 * Checks the settings screen and the screens its rows open, inside a Robolectric MainActivity
 * backed by a local BackendServer. The @Before only starts the server and logs in, so each test
 * can seed server or local data first and then call startAndOpenSettings, which builds the
 * activity and opens settings; rows are reached by adapter position through tapRow. Rows used
 * here: 1 notifications, 2 privacy, 3 favourites, 4 search history, 5 cache, 6 app info.
 * Failing-network cases swap RxJava's io scheduler for a TestScheduler, so a request runs only
 * when triggerActions is called, and stopServer resets those plugin hooks.
 */
package com.bridetia.view.fragment.detail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.PostModel;
import com.bridetia.db.SearchHistoryModel;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.other.InfoActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.bridetia.view.activity.auth.LoginActivityTest.api;
import static com.bridetia.view.activity.auth.LoginActivityTest.logIn;
import static com.bridetia.view.activity.auth.LoginActivityTest.register;
import static com.bridetia.view.activity.auth.LoginActivityTest.openSettings;
import static com.bridetia.view.activity.auth.LoginActivityTest.tapRow;
import static com.bridetia.view.activity.auth.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class SettingsFragmentTest {

    private BackendServer server;
    private UserModel me;
    private MainActivity main;
    private View settingsList;

    @Before
    public void openSettingsLoggedIn() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        me = logIn(server, "+989121111111", "Sara");
    }

    @After
    public void stopServer() {
        // Undoes the io scheduler and error handler some tests install, so later tests run their
        // requests on the normal scheduler again.
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Returns the controller so a test can drive the activity's lifecycle itself; the idle runs
     * pending main-thread work before any row is tapped.
     */
    private ActivityController<MainActivity> startAndOpenSettings() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        openSettings(main);
        settingsList = main.getCurrentFragment().getView().findViewById(R.id.rv_profile);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Each navigation puts a new fragment on top, so the current view is looked up again each time
     * instead of kept.
     */
    private View shown() {
        return main.getCurrentFragment().getView();
    }

    private static boolean checked(View screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    @Test
    public void privateMessageLevelIsSavedOnTheServerAndReadBackAndBlockedUsersAreListed() throws Exception {
        ApiService api = api();
        UserModel other = register(server, "+989122222222", "Ali");
        // The block is made before the activity starts, so the blocked-users list later must show
        // exactly this one user.
        api.blockUser(me.getUserNasimID(), other.getUserID()).blockingFirst();
        startAndOpenSettings();

        tapRow(settingsList, 2);
        View privacy = shown();
        // Level 1 checked marks the first load of the saved level, before anything is changed.
        waitFor(() -> checked(privacy, R.id.privateMassageCheck1));
        privacy.findViewById(R.id.privateMassageLevel3).performClick();
        // The levels act as one choice: picking level 3 checks it and unchecks level 1.
        assertTrue(checked(privacy, R.id.privateMassageCheck3) && !checked(privacy, R.id.privateMassageCheck1));
        // Level 3 is stored on the server as status "2", so the wait reads the profile until that
        // value arrives.
        waitFor(() -> "2".equals(api.getProfile(me.getUserNasimID(), "").blockingFirst().getStatus()));

        main.onBackPressed();
        tapRow(settingsList, 2);
        View again = shown();
        // Reopening builds a new fragment, so level 3 seen here was read back from the server
        // rather than left on the old view.
        assertTrue(again != privacy);
        waitFor(() -> checked(again, R.id.privateMassageCheck3));

        again.findViewById(R.id.blocked_users).performClick();
        waitFor(() -> {
            View list = shown().findViewById(R.id.rv_users);
            return list != null && ((RecyclerView) list).getAdapter() != null && ((RecyclerView) list).getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void privacyLevelTheServerRefusesIsToldAndTheSavedOneShownAgain() throws Exception {
        startAndOpenSettings();
        tapRow(settingsList, 2);
        View privacy = shown();
        waitFor(() -> checked(privacy, R.id.privateMassageCheck1));
        TestScheduler network = new TestScheduler(); // each request waits for triggerActions
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserNasimId("gone"); // the server refuses the change
        privacy.findViewById(R.id.privateMassageLevel3).performClick();
        // The real id is put back before any request runs, so only the save built by the click
        // carries the refused id and the reload after it does not.
        session.setUserNasimId(me.getUserNasimID());
        // The first trigger runs the refused save, whose failure shows the error toast once the
        // main looper idles.
        network.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals("خطا در ارسال اطلاعات :(", ShadowToast.getTextOfLatestToast());
        // The second trigger runs the request queued after the failure, which must restore the
        // saved level 1 and leave no loading dialog showing.
        network.triggerActions();
        ShadowLooper.idleMainLooper();
        assertTrue(checked(privacy, R.id.privateMassageCheck1) && !checked(privacy, R.id.privateMassageCheck3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void privacyScreenWithoutNetworkLeavesNoLoadingDialog() throws Exception {
        startAndOpenSettings();
        // Clearing the active network makes the app see no connection; opening privacy then must
        // not leave its loading dialog up.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(settingsList, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void privacyScreenGoneBeforeItsLevelFailsDoesNotCrash() throws Exception {
        ActivityController<MainActivity> controller = startAndOpenSettings();
        TestScheduler network = new TestScheduler(); // the request waits until the screen is gone
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> network);
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver go to this list instead of failing the test, so they can be
        // checked afterwards.
        RxJavaPlugins.setErrorHandler(crashes::add);
        new UserSession(RuntimeEnvironment.getApplication()).setUserNasimId("gone"); // the server refuses it
        tapRow(settingsList, 2);
        // The activity is torn down while the privacy request is still held by the TestScheduler,
        // so its failure arrives after the fragment's views are gone.
        controller.pause().stop().destroy();
        network.triggerActions();
        ShadowLooper.idleMainLooper();
        // A collected error may come from elsewhere; the test fails only if one passed through
        // PrivacySettingsFragment.
        for (Throwable crash : crashes)
            assertFalse(android.util.Log.getStackTraceString(crash).contains("PrivacySettingsFragment"));
    }

    @Test
    public void notificationSwitchesAreKeptUnderTheNamesThePushHandlerReads() throws Exception {
        startAndOpenSettings();
        // Row 1 opens the notification switches; the idle lets them bind before rows 1 to 3 are
        // tapped, turning those three off and leaving row 0 on.
        tapRow(settingsList, 1);
        View rows = shown().findViewById(R.id.rv_setting);
        ShadowLooper.idleMainLooper();
        for (int i = 1; i < 4; i++) tapRow(rows, i);

        // A separate UserSession reads the stored flags: three are off, and private messages, the
        // untouched first row, is still on.
        UserSession pushSession = new UserSession(RuntimeEnvironment.getApplication());
        assertFalse(pushSession.isNewFollowerNotificationEnabled());
        assertFalse(pushSession.isNewCommentNotificationEnabled());
        assertFalse(pushSession.isPostLikeNotificationEnabled());
        assertTrue(pushSession.isPrivateMessageNotificationEnabled());

        main.onBackPressed();
        tapRow(settingsList, 1);
        View reopened = shown().findViewById(R.id.rv_setting);
        ShadowLooper.idleMainLooper();
        // After reopening, each switch is bound from the stored flags, so only row 0 is checked.
        for (int i = 0; i < 4; i++) {
            View row = ((RecyclerView) reopened).findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == 0, ((SwitchCompat) row.findViewById(R.id.switchPosts)).isChecked());
        }
    }

    @Test
    public void favouritesScrolledToTheBottomDoNotKeepTheLoadMoreWheel() throws Exception {
        // Each of the eight posts is, right after it is made, the newest in the main feed, so
        // index 0 is marked favourite and saved locally.
        for (int i = 0; i < 8; i++) {
            api().sendComment("", "favourite " + i, "", me.getUserNasimID(), "0").blockingFirst();
            PostModel post = (PostModel) api().getMainFeed(me.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0);
            post.setFavorite();
            post.save();
        }
        startAndOpenSettings();
        tapRow(settingsList, 3);
        waitFor(() -> {
            RecyclerView list = (RecyclerView) shown().findViewById(R.id.rv_posts);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 8;
        });
        // Scrolling to the bottom shows the load-more wheel at once; it must be hidden again when
        // no further favourites come.
        shown().findViewById(R.id.rv_posts).scrollBy(0, 100000);
        View wheel = shown().findViewById(R.id.onLoad_more_post);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        waitFor(() -> wheel.getVisibility() == View.GONE);
    }

    @Test
    public void favouritesAreListedAndSearchHistoryCacheAndVersionAreThere() throws Exception {
        api().sendComment("Hello", "first words", "", me.getUserNasimID(), "0").blockingFirst();
        PostModel post = (PostModel) api().getMainFeed(me.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0);
        post.setFavorite();
        post.save();
        // One saved search word, which row 4 must clear.
        SearchHistoryModel searched = new SearchHistoryModel();
        searched.setSearchedWord("sea");
        searched.save();
        // An empty file in the cache dir, which row 5 must delete.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.jpg");
        assertTrue(cached.createNewFile());
        startAndOpenSettings();

        tapRow(settingsList, 3);
        waitFor(() -> {
            RecyclerView list = (RecyclerView) shown().findViewById(R.id.rv_posts);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        main.onBackPressed();

        tapRow(settingsList, 4);
        // Clearing history is checked at once, count and toast, while the cache clear below is
        // awaited.
        assertEquals(0, SearchHistoryModel.count(SearchHistoryModel.class));
        assertEquals("تاریخچه جستجو پاک شد", ShadowToast.getTextOfLatestToast());

        tapRow(settingsList, 5);
        waitFor(() -> "حافظه موقت برنامه پاک شد".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        // Row 6 only records the start of InfoActivity, so the activity is built separately to
        // check that it shows the package's version name.
        tapRow(settingsList, 6);
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String version = info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName;
        assertTrue(((TextView) info.findViewById(R.id.app_version)).getText().toString().contains(version));
    }
}
