/*
 * Hosts the main screen: five bottom-bar tabs whose fragment stacks a FragNavController keeps, a
 * chooser for new posts, and the routing of notification intents into fragments. onCreate checks
 * the session first; without a login, or with a pass code that is enabled and locked, it starts
 * LoginActivity or PassCodeActivity for a result and builds the tabs only when that returns
 * RESULT_OK. Until loadTabs runs, fragmentNavigator is null, so notification handling waits on it.
 * Files picked in the selection screens come back through onActivityResult and open the matching
 * upload screen. Post and ad requests share one CompositeDisposable that onDestroy clears.
 */
package com.bridetia.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.AdResponse;
import com.bridetia.model.PostListResponse;
import com.bridetia.view.activity.auth.LoginActivity;
import com.bridetia.view.activity.auth.PassCodeActivity;
import com.bridetia.view.activity.selection.SelectGifActivity;
import com.bridetia.view.activity.selection.SelectImageActivity;
import com.bridetia.view.activity.selection.SelectRingtoneActivity;
import com.bridetia.view.activity.selection.SelectVideoActivity;
import com.bridetia.view.activity.upload.UploadGifActivity;
import com.bridetia.view.activity.upload.UploadMP4Activity;
import com.bridetia.view.activity.upload.UploadRingtoneActivity;
import com.bridetia.view.activity.upload.UploadTextActivity;
import com.bridetia.view.activity.upload.UploadVideoActivity;
import com.bridetia.view.activity.upload.UploadWallpaperActivity;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment.feed.MainFragment;
import com.bridetia.view.fragment.feed.SearchFragment;
import com.bridetia.view.fragment2.DashboardFragment;
import com.bridetia.view.fragment2.NotificationsFragment;
import com.bridetia.view.fragment2.ProfileFragment;
import com.bridetia.view.preview.GifViewFragment;
import com.bridetia.view.preview.VideoViewFragment;
import com.bridetia.view.preview.ViewMp4Fragment;
import com.bridetia.view.preview.ViewRingtoneFragment;
import com.bridetia.view.preview.ViewTextFragment;
import com.bridetia.view.preview.WallpaperViewFragment;
import com.ncapdevi.fragnav.FragNavController;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as the fragments' ItemClickListener, so fragments reach the tab stacks through the
 * methods below.
 */
public class MainActivity extends BaseActivity implements BaseFragment.ItemClickListener {

    // tabs of the bottom bar, from its left end (the right-to-left reader starts at home)
    private static final int TAB_PROFILE = 0;
    /**
     * The middle bar child: setupBottomNavigation sends its clicks to showNewPostDialog, never to
     * switchTab.
     */
    private static final int TAB_NEW_POST = 2;
    /**
     * Index of MainFragment, the last root; loadTabs opens on it and the gotoChatTab notification
     * returns to it.
     */
    private static final int TAB_HOME = 4;

    /**
     * Request codes of the session screens; a result other than RESULT_OK for either one finishes
     * the activity.
     */
    private static final int REQUEST_LOGIN = 998;
    private static final int REQUEST_PASS_CODE = 999;
    /**
     * Request codes of the four selection screens; text posts have none, as UploadTextActivity is
     * started without a result.
     */
    private static final int PICK_WALLPAPER = 201;
    private static final int PICK_RINGTONE = 202;
    private static final int PICK_GIF = 203;
    private static final int PICK_VIDEO = 204;

    /**
     * A single static flag for the class, set true in onCreate and false in onDestroy; it is not a
     * count of live instances.
     */
    public static boolean isRunning = false;

    /**
     * Filled by the inject call in onCreate, before the session checks read it.
     */
    @Inject
    UserSession userSession;
    /**
     * Serves the single-post lookup in openPost and the ad request in showSponsorAd.
     */
    @Inject
    ApiService postApi;

    /**
     * Null until loadTabs runs, which happens in onCreate or after the login or pass-code screen
     * returns RESULT_OK.
     */
    public FragNavController fragmentNavigator;
    // the post lookups and ad requests still running, given up when the activity is destroyed
    private final CompositeDisposable requests = new CompositeDisposable();
    /**
     * The tab buttons in index order; switchTab casts each child to TextView to recolor it.
     */
    ViewGroup bottomNavigation;

    /**
     * Registered in onCreate for the local NEW_NOTIFICATION_EVENT broadcast and unregistered in
     * onDestroy.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // sent by NotificationHandlerActivity; the tabs are not there yet while Login/PassCode is on top
            if (fragmentNavigator != null)
                handleNotification(intent);
        }
    };

    /**
     * Builds one root per bar child in the order of the TAB_ constants, so bar child i shows root
     * i. A later call, as after a new login, replaces the controller and with it every tab's
     * stack.
     */
    private void loadTabs() {
        List<Fragment> rootFragments = new ArrayList<>();
        // Bound to the session's user id at the time the tabs are built.
        rootFragments.add(ProfileFragment.newInstance(userSession.getUserId()));
        rootFragments.add(DashboardFragment.newInstance());
        // the new-post tab opens the post-type chooser, so its stack is never shown
        rootFragments.add(new Fragment());
        rootFragments.add(SearchFragment.newInstance());
        rootFragments.add(MainFragment.newInstance());
        // The controller starts on TAB_HOME by itself; the switchTab call after it is what colors
        // the bar buttons.
        fragmentNavigator = new FragNavController(getSupportFragmentManager(), R.id.container, rootFragments, TAB_HOME);
        switchTab(TAB_HOME);
    }

    private void setupBottomNavigation() {
        bottomNavigation = (ViewGroup) findViewById(R.id.bottom_navigation);
        for (int i = 0; i < bottomNavigation.getChildCount(); i++) {
            // Copied to a final local because the anonymous listener can only capture effectively
            // final values.
            final int index = i;
            bottomNavigation.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == TAB_NEW_POST)
                        showNewPostDialog();
                    else
                        switchTab(index);
                }
            });
        }
    }

    /**
     * Four choices start a selection screen for a result, and that request code later picks the
     * upload screen; text goes straight to UploadTextActivity. Each choice dismisses the dialog
     * before leaving it.
     */
    private void showNewPostDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_post);

        dialog.findViewById(R.id.new_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, SelectImageActivity.class);
                // For this request onActivityResult reads back a single file under the path extra.
                intent.putExtra("singleMode", true);
                startActivityForResult(intent, PICK_WALLPAPER);
            }
        });
        dialog.findViewById(R.id.new_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(MainActivity.this, SelectRingtoneActivity.class), PICK_RINGTONE);
            }
        });
        dialog.findViewById(R.id.new_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(MainActivity.this, SelectGifActivity.class), PICK_GIF);
            }
        });
        dialog.findViewById(R.id.new_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(MainActivity.this, SelectVideoActivity.class), PICK_VIDEO);
            }
        });
        dialog.findViewById(R.id.new_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, UploadTextActivity.class));
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Hands the chosen file to the upload screen as its path extra; a null path is passed on as
     * is.
     */
    private void openUploadScreen(Class<?> uploadActivity, String path) {
        Intent intent = new Intent(this, uploadActivity);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    // The extras of NotificationHelper, ChatNotificationHelper and UploadService (NotificationHandlerActivity adds
    // fromNotification to all of them, so the specific flags go first)
    private void handleNotification(Intent intent) {
        if (intent.getBooleanExtra("goToChatFragment", false)) {
            // Pushed on whichever tab is current, not on a fixed tab.
            pushFragment(ChatFragment.newInstance(intent.getStringExtra("userID"), intent.getStringExtra("userDisplayName"),
                    intent.getStringExtra("userAvatar"), false, ""));
        } else if (intent.getBooleanExtra("gotoChatTab", false)) {
            // Switch first, then clear, so it is the home stack that drops back to its root; the
            // cast below relies on that root being MainFragment.
            switchTab(TAB_HOME);
            fragmentNavigator.clearStack();
            ((MainFragment) fragmentNavigator.getCurrentFrag()).selectFirstTab();
        } else if (intent.getBooleanExtra("gotoNotificationFragment", false)) {
            pushFragment(new NotificationsFragment());
        } else if (intent.getBooleanExtra("goToProfileFragment", false)) {
            // Same order as above: only the profile stack is emptied, back to the user's own
            // profile root.
            switchTab(TAB_PROFILE);
            fragmentNavigator.clearStack();
        } else if (intent.getBooleanExtra("fromNotification", false) && intent.getStringExtra("type") != null) {
            // A follow opens the profile of userID; any other type opens the post named by postID.
            if (intent.getStringExtra("type").equals("follow"))
                pushFragment(ProfileFragment.newInstance(intent.getStringExtra("userID")));
            else
                openPost(intent.getStringExtra("postID"));
        }
    }

    // as NotificationsFragment.openPost
    private void openPost(String postId) {
        // The lookup runs on an io thread and reports on the main thread, where fragments may be
        // pushed. Only the first post in the reply is used; an error, including one thrown by
        // get(0) on an empty list, ends in the toast, since RxJava routes exceptions from the
        // success consumer to the error consumer.
        requests.add(postApi.getSinglePost(userSession.getToken(), postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostListResponse>() {
                    @Override
                    public void accept(PostListResponse response) throws Exception {
                        PostModel postModel = (PostModel) response.getPosts().get(0);

                        // A post type outside these five cases pushes nothing and shows no
                        // message.
                        switch (postModel.getPostType()) {
                            case "wallpaper":
                                pushFragment(WallpaperViewFragment.newInstance(postModel));
                                break;

                            case "ringtone":
                                pushFragment(ViewRingtoneFragment.newInstance(postModel));
                                break;

                            case "gif":
                                // Only a .gif or .GIF ending selects GifViewFragment; any other
                                // ending, even .Gif, opens ViewMp4Fragment.
                                if (postModel.getGifUrl().endsWith(".gif") || postModel.getGifUrl().endsWith(".GIF"))
                                    pushFragment(GifViewFragment.newInstance(postModel));
                                else
                                    pushFragment(ViewMp4Fragment.newInstance(postModel));
                                break;

                            case "video":
                                pushFragment(VideoViewFragment.newInstance(postModel));
                                break;

                            case "text":
                                pushFragment(ViewTextFragment.newInstance(postModel));
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        NasimHelper.showToast(MainActivity.this, "مطلب پیدا نشد!");
                    }
                }));
    }

    // Called by PostAdapter (copy) and PostDetailFragment (download) on every 5th action while ads are not removed:
    // shows the app's sponsor ad (as DashboardFragment's ad card) in a dialog
    public void showSponsorAd() {
        // Nothing shows when the reply's image URL is null or empty, and a failed request is
        // dropped without a message.
        requests.add(postApi.getAds("ads")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdResponse>() {
                    @Override
                    public void accept(final AdResponse response) throws Exception {
                        if (response.getImageUrl() != null && !response.getImageUrl().isEmpty()) {
                            final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            ImageView adCover = new ImageView(MainActivity.this);
                            adCover.setAdjustViewBounds(true);
                            dialog.setContentView(adCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)); // Glide sizes the image to the screen
                            Glide.with(MainActivity.this).load(response.getImageUrl()).into(adCover);
                            adCover.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // The dialog is dismissed first so it does not stay over the
                                    // screen the link opens.
                                    NasimHelper.openLink(MainActivity.this, response.getLink());
                                }
                            });
                            dialog.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // no ad this time
                    }
                }));
    }

    /**
     * openFragment, pushFragment, showFragment and navigateTo all push onto the current tab's
     * stack, and all need loadTabs to have run.
     */
    @Override
    public void openFragment(Fragment fragment) {
        fragmentNavigator.pushFragment(fragment);
    }

    @Override
    public void pushFragment(Fragment fragment) {
        fragmentNavigator.pushFragment(fragment);
    }

    @Override
    public void showFragment(Fragment fragment) {
        fragmentNavigator.pushFragment(fragment);
    }

    @Override
    public void navigateTo(Fragment fragment) {
        fragmentNavigator.pushFragment(fragment);
    }

    @Override
    public Fragment getCurrentFragment() {
        // The top of the current tab's stack, as the controller reports it.
        return fragmentNavigator.getCurrentFrag();
    }

    // After logout EditProfileFragment calls resetFragments(), switchTab(4) and then its getActivity() to start the
    // login: removing it here would leave that getActivity() null. The tabs belong to the user who left, so they are
    // made anew by loadTabs() when the login returns (or the activity finishes).
    @Override
    public void resetFragments() {
    }

    @Override
    public void switchTab(int index) {
        // The controller switches first; then the button at index gets baseColorBlue and every
        // other button blueGray.
        fragmentNavigator.switchTab(index);
        for (int i = 0; i < bottomNavigation.getChildCount(); i++) {
            ((TextView) bottomNavigation.getChildAt(i)).setTextColor(
                    ContextCompat.getColor(this, i == index ? R.color.baseColorBlue : R.color.blueGray));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then pops the current tab's stack; the activity's
        // own back runs only when popFragment reports that nothing was popped.
        Fragment currentFragment = fragmentNavigator.getCurrentFrag();
        if (currentFragment instanceof VideoViewFragment && ((VideoViewFragment) currentFragment).isFullscreen()) {
            // isFullscreen() is true while the video is fullscreen
            ((VideoViewFragment) currentFragment).exitFullscreen();
        } else if (!fragmentNavigator.popFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The session codes are checked before the RESULT_OK switch, so a refused login or pass
        // code, back included, finishes the activity instead of leaving it without tabs.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                // Only a fresh login registers the session token with App after building the tabs;
                // the pass-code path below does not.
                loadTabs();
                ((App) getApplication()).registerToken(userSession.getToken());
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_PASS_CODE) {
            if (resultCode == RESULT_OK) {
                loadTabs();
                // onCreate skipped the launch intent while the pass code was pending, so it is
                // handled here, and setIntent in onNewIntent keeps it current. The login path does
                // not handle it.
                handleNotification(getIntent());
            } else {
                finish();
            }
        } else if (resultCode == RESULT_OK) {
            // data is read without a null check, so each selection screen is expected to return an
            // intent along with RESULT_OK.
            switch (requestCode) {
                case PICK_WALLPAPER:
                    // Wallpaper and ringtone picks come back under the path extra, gif and video
                    // picks under content.
                    openUploadScreen(UploadWallpaperActivity.class, data.getStringExtra("path"));
                    break;
                case PICK_RINGTONE:
                    openUploadScreen(UploadRingtoneActivity.class, data.getStringExtra("path"));
                    break;
                case PICK_GIF:
                    // SelectGifActivity offers gifs and mp4s of up to 90 seconds
                    String path = data.getStringExtra("content");
                    // The ending picks the screen: clip.gif goes to UploadGifActivity, while
                    // clip.mp4 or clip.Gif goes to UploadMP4Activity.
                    if (path.endsWith(".gif") || path.endsWith(".GIF"))
                        openUploadScreen(UploadGifActivity.class, path);
                    else
                        openUploadScreen(UploadMP4Activity.class, path);
                    break;
                case PICK_VIDEO:
                    openUploadScreen(UploadVideoActivity.class, data.getStringExtra("content"));
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces getIntent() so a later pass-code return handles this intent rather than the one
        // that launched the activity.
        setIntent(intent);
        // Without tabs the intent is only stored; the receiver uses the same check.
        if (fragmentNavigator != null)
            handleNotification(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((App) getApplication()).getAppComponent().inject(this);
        isRunning = true;

        // Bar listeners are attached once here; loadTabs can run later, or again, without redoing
        // them.
        setupBottomNavigation();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("NEW_NOTIFICATION_EVENT"));

        if (!userSession.isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        } else if (userSession.isPassCodeEnabled() && userSession.isLocked()) {
            startActivityForResult(new Intent(this, PassCodeActivity.class), REQUEST_PASS_CODE);
        } else {
            loadTabs();
            // a recreated activity has handled its intent already
            if (savedInstanceState == null)
                handleNotification(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        // requests.clear() disposes every pending lookup so none pushes a fragment or shows a
        // dialog after this; unlike dispose(), clear leaves the container usable.
        super.onDestroy();
        isRunning = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        requests.clear();
    }
}
