/*
 * Shows one user's profile: header data fetched by id or by "@username", then a paged list of that
 * user's posts in a staggered grid, plus follow, block, chat and settings actions. onCreate
 * registers six local broadcast receivers that keep the shown user and post list in step with
 * events raised elsewhere, and onDestroy unregisters them. onCreateView builds the view once and
 * calls loadProfile, which fetches the user and then calls loadPosts. Scrolling to the bottom
 * increments page and loads more, while swipe-refresh resets page to 1 and reloads everything. The
 * receivers and handlers share the user, posts, page and loadingMore fields and read user without
 * null checks, so they rely on a profile having loaded first.
 */
package com.bridetia.view.fragment2;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.helper.CircleTransformation;
import com.bridetia.model.PostListResponse;
import com.bridetia.model.UserResponse;
import com.bridetia.view.activity.tools.FullScreenActivity;
import com.bridetia.view.adapter.PostAdapter;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment.EditProfileFragment;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.fragment.detail.SettingsFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

/**
 * user profile fragment
 */
public class ProfileFragment extends BaseFragment {
    /**
     * Filled by the Dagger injection in onCreate; it serves both the profile request and the paged
     * post requests.
     */
    @Inject
    ApiService profileApi;

    /**
     * Supplies the token sent with every request and the signed-in user's id, which is compared
     * with the shown user's id to detect the user's own profile.
     */
    @Inject
    UserSession sessionStore;

    TextView followButton,
            followersCountView,
            followingCountView,
            postCountView,
            usernameView,
            displayNameView;

    AppLinkableTextView bioView;

    ImageView avatarView;

    ProgressWheel loadMoreWheel;

    SwipeRefreshLayout refreshLayout;

    RecyclerView postsRecycler;

    NestedScrollView scrollView;

    private PostAdapter postsAdapter;

    /**
     * rootView is kept across onCreateView calls, so the layout is inflated and wired only once
     * per fragment instance. bottomNavView is looked up in the host activity, not in this
     * fragment's layout.
     */
    View rootView,
            chatButton,
            blockButton,
            settingsButton,
            appBar,
            bottomNavView;

    /**
     * Assigned after the scroll listener is installed, which works because that listener reads it
     * only when a scroll actually happens.
     */
    private View goUpButton;

    /**
     * Raw "id" argument: either a user id or a string containing "@", in which case the text after
     * the first "@" is used as a username.
     */
    String userId;
    /**
     * Stays null until the first profile response arrives.
     */
    public UserModel user;

    /**
     * Guard flags so the hide animation runs once per downward stretch and the show animation once
     * per upward stretch, not on every scroll event.
     */
    boolean headerHidden = false, headerShown = false;
    /**
     * 1-based page index: page 1 replaces the list and any higher page appends to it. loadingMore
     * blocks a second load-more request while one is still in flight.
     */
    int page = 1;
    boolean loadingMore = false;

    /**
     * This same list instance is handed to PostAdapter, so when a receiver mutates it and then
     * notifies the adapter, the change shows on screen.
     */
    ArrayList<PostModel> posts = new ArrayList<>();


    /**
     * Reacts to FOLLOW_EVENT only when the event's userId matches the shown user. The follower
     * count is stored as a string, so it is parsed, moved by one and stored back: "12" becomes
     * "13" on follow and "11" on unfollow.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (user.getUserID().equals(intent.getStringExtra("userId"))) {
                if (intent.getBooleanExtra("isFollowed", false)) {
                    followButton.setText("\u062f\u0646\u0628\u0627\u0644\u200c\u0634\u062f\u0647");
                    user.setFollowed(true);
                    followButton.setBackgroundResource(R.drawable.button_background_blue);
                    // Integer.parseInt throws NumberFormatException if the stored count is not a
                    // plain integer string.
                    user.setFollowersCount(String.valueOf(Integer.parseInt(user.getFollowersCount()) + 1));
                } else {
                    followButton.setBackgroundResource(R.drawable.button_background_accent);
                    followButton.setText("\u062f\u0646\u0628\u0627\u0644 \u06a9\u0631\u062f\u0646");
                    user.setFollowed(false);
                    user.setFollowersCount(String.valueOf(Integer.parseInt(user.getFollowersCount()) - 1));
                }
                // Re-renders the count with the same "number, newline, label" layout that loadUser
                // uses.
                followersCountView.setText(user.getFollowersCount() + "\n" + "\u062f\u0646\u0628\u0627\u0644\u200c\u06a9\u0646\u0646\u062f\u0647");
            }
        }
    };

    /**
     * Reacts to BLOCK_EVENT for the shown user only. Blocking also clears the followed flag, hides
     * the block button and lowers the stored following count by one. Unblocking restores the block
     * button and the not-followed label but changes no count.
     */
    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (user.getUserID().equals(intent.getStringExtra("userId"))) {
                if (intent.getBooleanExtra("isBlocked", false)) {
                    followButton.setText("\u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647");
                    followButton.setBackgroundResource(R.drawable.button_background_gray);
                    user.setBlocked(true);
                    user.setFollowed(false);
                    blockButton.setVisibility(View.GONE);
                    user.setFollowingCount(String.valueOf(Integer.parseInt(user.getFollowingCount()) - 1));
                } else {
                    followButton.setText("\u062f\u0646\u0628\u0627\u0644 \u06a9\u0631\u062f\u0646");
                    followButton.setBackgroundResource(R.drawable.button_background_accent);
                    user.setBlocked(false);
                    blockButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Applies a LIKE_EVENT to every post whose id matches. The liked flag is copied from the
     * event, and the like count moves by +1 when liked and by -1 otherwise, so "5" becomes "6" or
     * "4".
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                // getStringExtra returns null when the extra is absent, and calling equals on that
                // null throws a NullPointerException. This holds in all four post receivers.
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.get(i).setLiked(intent.getBooleanExtra("isLiked",false));
                    posts.get(i).setLikeCount(String.valueOf(Integer.parseInt(posts.get(i).getLikeCount()) + (intent.getBooleanExtra("isLiked",false)? 1:-1)));
                    postsRecycler.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };
    /**
     * Removes the matching post and notifies removal at the same index. Because the adapter shares
     * posts, the list index and the adapter position agree.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.remove(i);
                    postsRecycler.getAdapter().notifyItemRemoved(i);
                    // The post count shown is the user's stored count minus one. The stored value
                    // in user is not changed here.
                    postCountView.setText( String.valueOf(Integer.parseInt(user.getPostCount())-1)+ "\n" + "\u067e\u0633\u062a");
                }
            }
        }
    };
    /**
     * Copies edited fields from UPDATE_POST_EVENT. The comment-close flag is always copied, while
     * the "title" extra goes into description for posts of type "text" and into title for every
     * other type.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.get(i).setCloseComment(intent.getStringExtra("commentClose"));

                    if (posts.get(i).getPostType().equals("text")){
                        posts.get(i).setDescription(intent.getStringExtra("title"));
                    }else {
                        posts.get(i).setTitle(intent.getStringExtra("title"));
                    }
                    postsRecycler.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };
    /**
     * Replaces the comment, like and view counts with the event's strings as they are, rather than
     * adjusting the current values.
     */
    private BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.get(i).setCommentCount(intent.getStringExtra("commentCount"));
                    posts.get(i).setLikeCount(intent.getStringExtra("likeCount"));
                    posts.get(i).setViewCount(intent.getStringExtra("viewCount"));
                    postsRecycler.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection has to run before any use of profileApi or sessionStore, and those fields are
        // first used later in onCreateView.
        super.onCreate(savedInstanceState);
        // injecting dagger Dependency
        ((App) getActivity().getApplication()).getAppComponent().inject(this);

        trackScreen("ProfileFragment");

        // Requires arguments carrying "id", as newInstance sets them. A fragment created without
        // arguments would throw here.
        userId = getArguments().getString("id");

        // The receivers are registered in onCreate, not onCreateView, so they stay active from
        // creation until onDestroy. Senders must use the same action strings and extra keys for an
        // event to reach them.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(followReceiver, new IntentFilter("FOLLOW_EVENT"));//register bro-streams
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(blockReceiver, new IntentFilter("BLOCK_EVENT"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver, new IntentFilter("UPDATE_POST_EVENT"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(likeReceiver, new IntentFilter("LIKE_EVENT"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(deleteReceiver, new IntentFilter("DELETE_EVENT"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(countReceiver, new IntentFilter("COUNT_EVENT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // When the fragment returns from the back stack, onCreateView runs again but reuses the
        // existing rootView, keeping its scroll position and loaded posts without another request.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_profile, container, false);

            appBar = rootView.findViewById(R.id.app_bar);
            bottomNavView = getActivity().findViewById(R.id.bottom_navigation);

            postCountView = rootView.findViewById(R.id.post_count);

            followersCountView = rootView.findViewById(R.id.followers_count);
            followersCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is parsed from its string form, and the list opens only when it is
                    // above zero; for example, "0" followers does nothing.
                    if (Integer.parseInt(user.getFollowersCount()) > 0) {
                        navigator.navigateTo(SubCategoryFragment.newInstance("TYPE_FOLLOWERS", user.getUserID()));
                    }
                }
            });

            followingCountView = rootView.findViewById(R.id.following_count);
            followingCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Integer.parseInt(user.getFollowingCount()) > 0) {
                        navigator.navigateTo(SubCategoryFragment.newInstance("TYPE_FOLLOWINGS", user.getUserID()));
                    }
                }
            });

            bioView = rootView.findViewById(R.id.bio);
            // The bio makes phone numbers, emails, URLs, mentions and hashtags tappable, and all
            // five link types use the same blue color.
            bioView.addAutoLinkMode(AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_URL,
                    AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG);
            bioView.setHashtagModeColor(ContextCompat.getColor(getContext(),R.color.baseColorBlue));
            bioView.setPhoneModeColor(ContextCompat.getColor(getContext(),R.color.baseColorBlue));
            bioView.setUrlModeColor(ContextCompat.getColor(getContext(),R.color.baseColorBlue));
            bioView.setMentionModeColor(ContextCompat.getColor(getContext(),R.color.baseColorBlue));
            bioView.setEmailModeColor(ContextCompat.getColor(getContext(),R.color.baseColorBlue));

            followButton = rootView.findViewById(R.id.btn_follow);

            avatarView = rootView.findViewById(R.id.user_avatar);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                    intent.putExtra("link", user.getAvatarUrl());
                    startActivity(intent);
                }
            });

            NasimHelper.setupLinkableText(getActivity(), navigator, bioView);

            usernameView = rootView.findViewById(R.id.username);
            usernameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty username means there is nothing to copy. The clip is saved with an
                    // empty label and the username text.
                    if(!user.getUsername().equals("")){
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", user.getUsername());
                        clipboard.setPrimaryClip(clip);
                        NasimHelper.showToast(getActivity()," \u06a9\u067e\u06cc \u0634\u062f ");
                    }
                }
            });
            displayNameView = rootView.findViewById(R.id.user_display_name);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three cases: on the user's own profile the button opens the profile editor,
                    // a blocked user gets unblocked, and otherwise the button toggles follow based
                    // on user.isFollowed(). The text and background change at once, but this
                    // handler sets no flags on user. The receivers above update those flags when
                    // matching events arrive.
                    if (sessionStore.getUserId().equals(user.getUserID())) {
                        // editing own profile
                        navigator.navigateTo(EditProfileFragment.newInstance());
                    } else if (user.isBlocked()) {
                        // unblocking user
                        PostActions.unblockUser(getActivity(), profileApi, sessionStore, user.getUserID());

                        followButton.setText("\u062f\u0646\u0628\u0627\u0644\u200c \u06a9\u0631\u062f\u0646");
                        followButton.setBackgroundResource(R.drawable.button_background_accent);
                        blockButton.setVisibility(View.VISIBLE);
                    } else {
                        // follow or unfollow user
                        if (user.isFollowed()) {
                            PostActions.unfollow(getActivity(), profileApi, sessionStore, user.getUserID());

                            followButton.setText("\u062f\u0646\u0628\u0627\u0644\u200c \u06a9\u0631\u062f\u0646");
                            followButton.setBackgroundResource(R.drawable.button_background_accent);
                        } else {
                            PostActions.follow(getActivity(), profileApi, sessionStore, user.getUserID());

                            followButton.setText("\u062f\u0646\u0628\u0627\u0644\u200c\u0634\u062f\u0647");
                            followButton.setBackgroundResource(R.drawable.button_background_blue);
                        }
                    }
                }
            });

            chatButton = rootView.findViewById(R.id.ic_chats);
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When messaging is not allowed for this user, only a toast is shown. The chat
                    // screen receives the block state and an empty final argument.
                    if (user.canSendMassage()) {
                        navigator.navigateTo(
                                ChatFragment.newInstance(
                                        user.getUserID(),
                                        user.getUserDisplayName(),
                                        user.getAvatarUrl(),
                                        user.isBlocked(),
                                        ""
                                ));
                    } else {
                        NasimHelper.showToast(getActivity(), "\u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645 \u062e\u0635\u0648\u0635\u06cc \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0645\u062d\u062f\u0648\u062f \u0634\u062f\u0647!");
                    }
                }
            });

            blockButton = rootView.findViewById(R.id.ic_block);
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the user id to PostActions.confirmBlock. This handler changes no view
                    // state itself, and the block button and label update through blockReceiver.
                    PostActions.confirmBlock(getActivity(), profileApi, sessionStore, user.getUserID());
                }
            });

            settingsButton = rootView.findViewById(R.id.ic_settings);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigator.navigateTo(SettingsFragment.newInstance());
                }
            });

            loadMoreWheel = rootView.findViewById(R.id.onLoad_more_post);

            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));

            postsRecycler = rootView.findViewById(R.id.rv_posts);
            // With no item animator, the notifyItemChanged calls from the receivers redraw rows in
            // place without the default change animation.
            postsRecycler.setItemAnimator(null);

            // The work is posted to appBar so it runs after layout, when appBar.getHeight()
            // returns the real height. The refresh spinner offset needs that height to start below
            // the app bar.
            appBar.post(new Runnable() {
                @Override
                public void run() {
                    postsRecycler.setClipToPadding(false);
                    // The list sits inside a NestedScrollView that does all the scrolling, so the
                    // scroll listener below sees every movement, including reaching the bottom.
                    postsRecycler.setNestedScrollingEnabled(false);
                    // With clipToPadding off, items scroll through the padding area. The 50dp
                    // bottom padding leaves room so the last item can scroll above the bottom
                    // navigation.
                    postsRecycler.setPadding(
                            NasimHelper.dpToPx(6),
                            NasimHelper.dpToPx(14),
                            NasimHelper.dpToPx(6),
                            NasimHelper.dpToPx(50));

                    // Portrait uses a single column and any other orientation uses two. The
                    // orientation is read only when this layout is first built.
                    if (App.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        postsRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                    } else {
                        postsRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    }

                    refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(100));
                }
            });

            scrollView = rootView.findViewById(R.id.nested_scroll_view);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if ((scrollY > oldScrollY)) {
                        // Scrolling down hides the bars only once scrollY passes the app bar's
                        // height; for example, with a 56px bar a scrollY of 60 hides them. The app
                        // bar moves up by its own height, the bottom navigation moves down by its
                        // own height, and the go-up button moves 120dp down, out of view.
                        if (!headerHidden && scrollY > appBar.getHeight()) {
                            headerHidden = true;
                            headerShown = false;

                            // Any running animation is cancelled first, so a quick change of
                            // direction does not leave two animations competing for the same view.
                            appBar.animate().cancel();
                            appBar.animate()
                                    .translationY(-appBar.getHeight())
                                    .setStartDelay(0L)
                                    .start();

                            bottomNavView.animate().cancel();
                            bottomNavView.animate()
                                    .translationY(bottomNavView.getHeight())
                                    .setStartDelay(0L)
                                    .start();

                            goUpButton.animate().cancel();
                            goUpButton.animate()
                                    .translationY(NasimHelper.dpToPx(120))
                                    .setStartDelay(0L)
                                    .start();
                        }

                        // The bottom is reached when scrollY equals content height minus viewport
                        // height; for example, content 3000px and viewport 1800px gives 1200. Only
                        // an exact match triggers a load.
                        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                            if (!NasimHelper.isNetworkAvailable(getActivity())) {
                                NasimHelper.showToast(getActivity(), "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a!");
                            } else {
                                // loadingMore is set and page is incremented before loadPosts
                                // reads page. On failure, loadPosts decrements page again.
                                if (!loadingMore) {
                                    loadingMore = true;
                                    page++;
                                    loadPosts();
                                }
                            }
                        }
                    }

                    // Scrolling up shows the app bar and bottom navigation again, once per upward
                    // stretch.
                    if (scrollY < oldScrollY) {
                        if (!headerShown) {
                            headerShown = true;
                            headerHidden = false;

                            appBar.animate().cancel();
                            appBar.animate()
                                    .translationY(0)
                                    .setStartDelay(0L)
                                    .start();

                            bottomNavView.animate().cancel();
                            bottomNavView.animate()
                                    .translationY(0)
                                    .setStartDelay(0L)
                                    .start();

                            // The go-up button appears only when the view is more than 200dp from
                            // the top.
                            if (scrollY > NasimHelper.dpToPx(200)) {

                                goUpButton.animate().cancel();
                                goUpButton.animate()
                                        .translationY(0)
                                        .setStartDelay(0L)
                                        .start();

                            }
                        }

                        // Near the top, the go-up button is pushed back out of view on every
                        // upward scroll event, even when the show animation already ran.
                        if (scrollY <= NasimHelper.dpToPx(200)) {
                            goUpButton.setTranslationY(NasimHelper.dpToPx(120));
                        }
                    }
                }
            });

            goUpButton = rootView.findViewById(R.id.go_up);
            goUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flags are set first, so the upward scroll event fired by scrollTo does
                    // not run the show animation again. scrollTo jumps instantly.
                    headerShown = true;
                    headerHidden = false;

                    scrollView.scrollTo(0, 0);

                    goUpButton.setTranslationY(NasimHelper.dpToPx(120));
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh resets page to 1, then reloads the profile and, through it, the
                    // first page of posts. When offline, the spinner is stopped right away because
                    // no request will stop it.
                    if (NasimHelper.isNetworkAvailable(getContext())) {
                        page = 1;
                        loadProfile();
                    } else {
                        refreshLayout.setRefreshing(false);
                        NasimHelper.showToast(getActivity(), "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a!");
                    }
                }
            });

            // Runs only when the view is newly inflated. A reused rootView keeps its earlier data.
            loadProfile();
        }

        return rootView;
    }

    /**
     * Hides both empty-state panels and starts the spinner, then picks the request by the form of
     * userId. When offline, it only shows the no-connection panel.
     */
    private void loadProfile() {
        if (NasimHelper.isNetworkAvailable(getContext())) {
            rootView.findViewById(R.id.no_connection).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_post).setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);

            // For example, "@sample" loads the username "sample". A string without "@" is sent to
            // the request by id.
            if (userId.contains("@")) {
                loadByUsername(userId.substring(userId.indexOf("@") + 1));
            } else {
                loadById();
            }
        } else {
            rootView.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }
    }

    private void loadById() {
        // Both requests run on the IO scheduler and deliver on the main thread, so loadUser can
        // touch views directly.
        loadUser(profileApi.getUserProfile(sessionStore.getToken(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }

    private void loadByUsername(String username) {
        loadUser(profileApi.getUserProfileByName(sessionStore.getToken(), username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * Subscribes to either profile request and, on success, stores user, fills the header, chooses
     * the button layout, reveals scrollView and then calls loadPosts. The refresh spinner stays on
     * until loadPosts gets its response.
     */
    private void loadUser(Observable<UserResponse> source) {
        source.subscribe(new Consumer<UserResponse>() {
            @Override
            public void accept(UserResponse response) throws Exception {

                try {
                    user = response.getUser();
                } catch (Exception e) {
                    e.printStackTrace();
                    // When reading the user fails, it shows a toast and triggers the activity's
                    // back navigation.
                    NasimHelper.showToast(getActivity(), "\u06a9\u0627\u0631\u0628\u0631 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f!");
                    getActivity().onBackPressed();
                }

                displayNameView.setText(response.getUser().getUserDisplayName().trim());

                // An empty username hides its view, and an empty bio likewise hides bioView.
                if (response.getUser().getUsername().equals("")) {
                    usernameView.setVisibility(View.GONE);
                } else {
                    usernameView.setText("@" + response.getUser().getUsername());
                }

                if (response.getUser().getBio().equals("")) {
                    bioView.setVisibility(View.GONE);
                } else {
                    bioView.setAutoLinkText(response.getUser().getBio().trim());
                }

                // Each count is the number, a newline and a label, the same layout the receivers
                // use when they update counts.
                postCountView.setText(response.getUser().getPostCount() + "\n" + "\u067e\u0633\u062a");
                followersCountView.setText(response.getUser().getFollowersCount() + "\n" + "\u062f\u0646\u0628\u0627\u0644\u200c\u06a9\u0646\u0646\u062f\u0647");
                followingCountView.setText(response.getUser().getFollowingCount() + "\n" + "\u062f\u0646\u0628\u0627\u0644\u200c\u0634\u062f\u0647");

                // Loads the avatar through Glide, center-cropped and then clipped to a circle,
                // with disk caching for both the source image and the transformed result. The
                // image fades in when it loads.
                Glide.with(ProfileFragment.this)
                        .load(response.getUser().getAvatarUrl())
                        .centerCrop()
                        .bitmapTransform(new Transformation[]{new CircleTransformation(getContext())})
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(avatarView);

                // The user's own profile gets the editor label and the settings button. A blocked
                // user gets the blocked label and no block button. Anyone else gets chat and block
                // buttons, with the label chosen by the follow state.
                if (sessionStore.getUserId().equals(user.getUserID())) {
                    followButton.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634\u200c \u0646\u0645\u0627\u06cc\u0647");

                    settingsButton.setVisibility(View.VISIBLE);
                } else if (user.isBlocked()) {
                    blockButton.setVisibility(View.GONE);
                    chatButton.setVisibility(View.VISIBLE);

                    followButton.setText("\u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647");
                    followButton.setBackgroundResource(R.drawable.button_background_gray);
                } else {
                    chatButton.setVisibility(View.VISIBLE);
                    blockButton.setVisibility(View.VISIBLE);

                    if (user.isFollowed()) {
                        followButton.setText("\u062f\u0646\u0628\u0627\u0644\u200c\u0634\u062f\u0647");
                        followButton.setBackgroundResource(R.drawable.button_background_blue);
                    } else {
                        followButton.setText("\u062f\u0646\u0628\u0627\u0644\u200c \u06a9\u0631\u062f\u0646");
                        followButton.setBackgroundResource(R.drawable.button_background_accent);
                    }
                }

                scrollView.setVisibility(View.VISIBLE);

                loadPosts();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                e.toString();
                // On a failed profile request, only the spinner stops. No message is shown, and no
                // posts request is made.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadPosts() {
        // Page 1 uses the pull-to-refresh spinner, while a later page uses the small wheel below
        // the list.
        if (page == 1) {
            refreshLayout.setRefreshing(true);
        } else {
            loadMoreWheel.setVisibility(View.VISIBLE);
        }

        // The page is sent as a string along with the id from getLastPostId, which is "0" on page
        // 1.
        profileApi.getUserPosts(sessionStore.getToken(), user.getUserID(), String.valueOf(page), getLastPostId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostListResponse>() {
                    @Override
                    public void accept(PostListResponse response) throws Exception {
                        if (response.getPosts().size() > 0) {
                            if (page == 1) {
                                refreshLayout.setRefreshing(false);
                                loadingMore = false;
                                // Page 1 clears and refills the shared list and then builds a new
                                // adapter, so each refresh replaces the adapter and the media it
                                // holds.
                                posts.clear();

                                posts.addAll(response.getPosts());
                                postsAdapter = new PostAdapter(ProfileFragment.this, navigator, posts);
                                postsRecycler.setAdapter(postsAdapter);
                            } else {
                                loadMoreWheel.setVisibility(View.GONE);

                                loadingMore = false;

                                posts.addAll(response.getPosts());

                                // The insert start is the count after adding minus the new batch
                                // size; for example, 20 existing items plus 10 new gives 30, so
                                // the range starts at 20 with 10 items.
                                postsRecycler.getAdapter().notifyItemRangeInserted(postsRecycler.getAdapter().getItemCount() - response.getPosts().size(), response.getPosts().size());
                            }
                        } else {
                            // An empty first page shows the no-post panel. An empty later page
                            // only hides the wheel.
                            if (page == 1) {
                                refreshLayout.setRefreshing(false);

                                rootView.findViewById(R.id.no_post).setVisibility(View.VISIBLE);
                            } else {
                                loadMoreWheel.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.toString();
                        // A failed first page only stops the spinner, while a failed later page
                        // also clears loadingMore so the next scroll to the bottom can retry.
                        if (page == 1) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            loadMoreWheel.setVisibility(View.GONE);
                            loadingMore = false;
                            page--; // the same page is asked again on the next scroll
                        }
                    }
                });
    }

    private String getLastPostId() {
        // On page 1 this returns "0"; on later pages it returns the id of the item at index 0 in
        // posts.
        return (page == 1) ? "0" : posts.get(0).getPostID();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same six receivers registered in onCreate, so no events reach this
        // fragment after it is destroyed. Any exception during unregistering is printed and
        // swallowed.
        try {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(followReceiver);
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(blockReceiver);
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(updateReceiver);
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(likeReceiver);
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(deleteReceiver);
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(countReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops GIF and ringtone playback whenever the fragment pauses.
        releaseAdapter();
    }

    void releaseAdapter() {
        // postsAdapter stays null until a first page with posts has loaded, so there is nothing to
        // stop before then.
        if (postsAdapter != null) {
            postsAdapter.stopGif();
            postsAdapter.stopRingtone();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also stops media when a host that uses visibility hints marks the fragment hidden, even
        // if it is not paused.
        if (!isVisibleToUser) {
            releaseAdapter();
        }
    }

    public static ProfileFragment newInstance(String id) {
        // The id is stored under "id", which onCreate reads. It may be a plain user id or a string
        // containing "@" followed by a username.
        ProfileFragment fragment = new ProfileFragment();
        Bundle b = new Bundle();
        b.putString("id", id);
        fragment.setArguments(b);
        return fragment;
    }
}
