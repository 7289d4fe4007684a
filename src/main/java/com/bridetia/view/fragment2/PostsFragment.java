/*
 * Shows one scrollable, paged feed of posts, chosen by the "postType" argument, and loads each
 * page from ApiService or, for favorites, from the local PostModel table. loadPosts picks the
 * request for the feed, and subscribePosts merges the result into the shared posts list that
 * PostAdapter renders. The page and loading fields carry the paging state: page 1 replaces the
 * list, and later pages are appended as the user nears the end. Local broadcasts about likes,
 * deletions, edits and counts update the matching entries in place. Scrolling also slides the app
 * bar, the bottom navigation and the go-up button out of view and back.
 */
package com.bridetia.view.fragment2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.FollowUser;
import com.bridetia.model.PostListResponse;
import com.bridetia.model.RandomUsersResponse;
import com.bridetia.view.adapter.PostAdapter;
import com.bridetia.view.customView.AppButton;
import com.bridetia.view.fragment.BaseFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PostsFragment extends BaseFragment {
    /**
     * Kept across view recreation, so onCreateView inflates and wires the layout only while this
     * is still null.
     */
    View rootView;
    ApiService apiService;
    UserSession dataManager;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    ProgressWheel loadMoreProgress;
    private View welcomeLayout;
    View appBar;
    View bottomNavigation;
    /**
     * Both flags start false, so the first scroll in either direction animates; each bar animation
     * then sets them to opposite values.
     */
    public boolean barsHidden = false;
    public boolean barsVisible = false;
    View goUpButton;
    PostAdapter adapter;
    /**
     * Running sum of vertical scroll deltas, compared with the app bar height to decide when to
     * hide the bars; the go-up button resets it to 0.
     */
    int scrollY = 0;
    String postType;
    /**
     * The same list instance is handed to PostAdapter, so every change here must be followed by a
     * notify call to keep the adapter in step; it may also hold placeholder entries with post ID
     * "-1".
     */
    List<PostModel> posts = new ArrayList<>();
    ArrayList<FollowUser> randomItems = new ArrayList<>();
    /**
     * 1-based page index: 1 means replace the list, and any higher value means append.
     */
    int page = 1;
    /**
     * Stops the scroll listener from starting a second page request while one is running; it is
     * set before page++ and cleared on success or error.
     */
    boolean loading = false;

    /**
     * Runs the request on the io scheduler and handles the result on the main thread, branching on
     * whether this is page 1 and whether the page returned any posts.
     */
    private void subscribePosts(Observable<PostListResponse> observable) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostListResponse>() {
                    @Override
                    public void accept(PostListResponse postListResponse) throws Exception {
                        if (postListResponse.getPosts().size() > 0) {
                            if (page == 1) {
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                // Page 1 replaces the whole list, so a pull-to-refresh drops all
                                // pages loaded earlier.
                                posts.clear();
                                posts.addAll(postListResponse.getPosts());
                                recyclerView.getAdapter().notifyDataSetChanged();
                                // Random users are requested only after a non-empty first page, so
                                // their placeholder entry goes into the fresh list.
                                loadRandomItems();
                            } else {
                                loadMoreProgress.setVisibility(View.GONE);
                                loading = false;
                                posts.addAll(postListResponse.getPosts());
                                // The start index is computed after addAll: with 10 shown and 10
                                // new, the item count is 20, so the range starts at 20 - 10 = 10
                                // and covers 10 items. This depends on the adapter's count
                                // matching posts.size().
                                recyclerView.getAdapter().notifyItemRangeInserted(recyclerView.getAdapter().getItemCount() - postListResponse.getPosts().size(), postListResponse.getPosts().size());
                            }
                        } else {
                            // An empty first page shows an empty state (the welcome layout for the
                            // following feed, no_post for the others); an empty later page only
                            // hides the spinner.
                            if (page == 1) {
                                if (postType.equals("TYPE_FOLLOWING")) {
                                    showWelcome();
                                } else {
                                    rootView.findViewById(R.id.no_post).setVisibility(View.VISIBLE);
                                }
                                refreshLayout.setRefreshing(false);
                            } else {
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed first page only stops the refresh indicator and leaves the list
                        // and page unchanged.
                        if (page == 1) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            loadMoreProgress.setVisibility(View.GONE);
                            loading = false;
                            page--; // the same page is asked again on the next scroll
                        }

                    }
                });
    }

    /**
     * Stores postType in the arguments for onCreate to read. TYPE_SUB_CATEGORY also reads
     * "categoryId" from the arguments, and this factory does not set that key.
     */
    public static PostsFragment newInstance(String postType) {
        PostsFragment fragment = new PostsFragment();
        Bundle args = new Bundle();
        args.putString("postType", postType);
        fragment.setArguments(args);
        return fragment;
    }

    private void fetchPosts(String postType) {
        // Page numbers are sent as strings, for example page 2 becomes "2".
        subscribePosts(apiService.getFilteredPosts(dataManager.getToken(), String.valueOf(page), postType, "", getLastPostId()));
    }

    private void fetchTimelinePosts(String postType) {
        subscribePosts(apiService.getTimeline(dataManager.getToken(), String.valueOf(page), postType, getLastPostId()));
    }

    /**
     * Checks the network first. When offline it stops the refresh indicator and shows
     * no_connection. When online it hides the empty-state views, shows the indicator for the
     * current page (the pull spinner for page 1, the bottom wheel otherwise) and then starts the
     * request for this feed.
     */
    private void loadPosts() {
        if (NasimHelper.isNetworkAvailable(getActivity())) {
            rootView.findViewById(R.id.no_connection).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_post).setVisibility(View.GONE);
            if (page == 1) {
                refreshLayout.setRefreshing(true);
            } else {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
            // Maps each feed kind to a request and a type string, for example TYPE_TIMELINE_GIF
            // calls getTimeline with "gif". A postType not listed here starts no request.
            switch (postType) {
                case "TYPE_FAV":
                    // Favorites come from the local database as one full list, whatever the page.
                    loadFavorites();
                    break;
                case "TYPE_POPULAR_GIF":
                    fetchPosts("gif");
                    break;
                case "TYPE_POPULAR_WALLPAPER":
                    fetchPosts("wallpaper");
                    break;
                case "TYPE_POPULAR_RINGTONE":
                    fetchPosts("ringtone");
                    break;
                case "TYPE_POPULAR_TEXT":
                    fetchPosts("text");
                    break;
                case "TYPE_POPULAR_VIDEO":
                    fetchPosts("video");
                    break;
                case "TYPE_TIMELINE_GIF":
                    fetchTimelinePosts("gif");
                    break;
                case "TYPE_TIMELINE_TEXT":
                    fetchTimelinePosts("text");
                    break;
                case "TYPE_TIMELINE_VIDEO":
                    fetchTimelinePosts("video");
                    break;
                case "TYPE_TIMELINE_RINGTONE":
                    fetchTimelinePosts("ringtone");
                    break;
                case "TYPE_TIMELINE_WALLPAPER":
                    fetchTimelinePosts("wallpaper");
                    break;
                case "TYPE_FOLLOWING":
                    fetchFollowingPosts();
                    break;
                case "TYPE_SUB_CATEGORY":
                    fetchCategoryPosts(getArguments().getString("categoryId"));
                    break;
            }
        } else {
            refreshLayout.setRefreshing(false);
            rootView.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        }
    }

    private void fetchCategoryPosts(String categoryId) {
        subscribePosts(apiService.getCategory(dataManager.getToken(), String.valueOf(page), categoryId, getLastPostId()));
    }

    private void fetchFollowingPosts() {
        // The welcome layout is hidden before each request; subscribePosts shows it again if page
        // 1 comes back empty.
        welcomeLayout.setVisibility(View.GONE);
        subscribePosts(apiService.getFollowerTimeline(dataManager.getToken(), String.valueOf(page), "", getLastPostId()));
    }

    private String getLastPostId() {
        // Page 1 sends "0"; any later page sends the ID of the entry at index 0. For example, on
        // page 3 with posts [A, B, …], A's ID is sent.
        return page == 1 ? "0" : posts.get(0).getPostID();
    }

    /**
     * Fetches random users. When the result is not empty, it inserts one placeholder post and
     * replaces randomItems with the users. Errors are ignored.
     */
    private void loadRandomItems() {
        apiService.getRandomUserInfo(dataManager.getToken(), "rand")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RandomUsersResponse>() {
                    @Override
                    public void accept(RandomUsersResponse randomUsers) throws Exception {
                        if (randomUsers.getUsers().size() > 0) {
                            // With more than 20 posts the placeholder goes in at index 20;
                            // otherwise it goes at the end. For example, 25 posts put it at index
                            // 20, and 12 posts put it at index 12.
                            if (posts.size() > 20) {
                                posts.add(20, createAdPost());
                            } else {
                                posts.add(createAdPost());
                            }
                            randomItems.clear();
                            randomItems.addAll(randomUsers.getUsers());
                            // A full refresh is used because the insertion can shift the positions
                            // of later items.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    // Placeholder entry, marked by the post ID "-1"
    private PostModel createAdPost() {
        PostModel ads = new PostModel();
        ads.setPostID("-1");
        return ads;
    }

    /**
     * Shows the welcome layout and makes its find-friends button push a SubCategoryFragment with
     * "TYPE_RANDOM" and "0"; onResume reloads the feed while this layout is visible.
     */
    private void showWelcome() {
        welcomeLayout.setVisibility(View.VISIBLE);
        AppButton findFriends = rootView.findViewById(R.id.findFriends);
        findFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.pushFragment(SubCategoryFragment.newInstance("TYPE_RANDOM", "0"));
            }
        });
    }

    /**
     * Silences the lint warning raised because the anonymous AsyncTask keeps an implicit reference
     * to this fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadFavorites() {
        // Reads the favorite posts, highest ID first, on a background thread, then replaces posts
        // on the UI thread and shows no_favorite when the result is empty.
        new AsyncTask<Void, Void, Void>() {
            final List<PostModel> favorites = new ArrayList<>(); // read in the background, shown on the UI thread

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                favorites.addAll(PostModel.findWithQuery(PostModel.class,
                        "SELECT * FROM POST_MODEL WHERE is_Favorite = 1 ORDER BY ID DESC"));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                posts.clear();
                posts.addAll(favorites);
                recyclerView.getAdapter().notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // Both indicators are cleared and loading is reset, because this runs after a
                // refresh, a scroll-triggered page or a FAVORITE_EVENT broadcast.
                loadMoreProgress.setVisibility(View.GONE);
                loading = false;
                if (posts.size() == 0) {
                    rootView.findViewById(R.id.no_favorite).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.no_favorite).setVisibility(View.GONE);
                }
            }
        }.execute();
    }


    /**
     * Public entry point that slides both bars back into place. appBar and bottomNavigation stay
     * null until onCreateView runs, which is why they are checked here. The go-up button is not
     * moved.
     */
    public void showBars() {
        barsVisible = true;
        barsHidden = false;
        if (appBar != null) {
            appBar.animate().cancel();
            appBar.animate().translationY(0).setStartDelay(0).start();
        }
        if (bottomNavigation != null) {
            bottomNavigation.animate().cancel();
            bottomNavigation.animate().translationY(0).setStartDelay(0).start();
        }
    }


    /**
     * Registered only for the TYPE_FAV feed; any FAVORITE_EVENT reloads the whole favorites list.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFavorites();
        }
    };

    /**
     * For each entry whose ID matches, sets the liked flag and moves the count by one in that
     * direction, for example "7" with isLiked true becomes "8". The stored count must parse as an
     * integer.
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.get(i).setLiked(intent.getBooleanExtra("isLiked", false));
                    posts.get(i).setLikeCount(String.valueOf(Integer.parseInt(posts.get(i).getLikeCount()) + (intent.getBooleanExtra("isLiked", false) ? 1 : -1)));
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * Removes each entry whose ID matches and tells the adapter which position was removed.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.remove(i);
                    recyclerView.getAdapter().notifyItemRemoved(i);
                }
            }
        }
    };

    /**
     * Updates the comment-closed value and the edited title; for "text" posts the "title" extra is
     * stored as the description, and for other types as the title.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.get(i).setCloseComment(intent.getStringExtra("commentClose"));
                    if (posts.get(i).getPostType().equals("text")) {
                        posts.get(i).setDescription(intent.getStringExtra("title"));
                    } else {
                        posts.get(i).setTitle(intent.getStringExtra("title"));
                    }
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * Replaces the comment, like and view counts with the strings from the broadcast as they are.
     */
    private BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.get(i).setCommentCount(intent.getStringExtra("commentCount"));
                    posts.get(i).setLikeCount(intent.getStringExtra("likeCount"));
                    posts.get(i).setViewCount(intent.getStringExtra("viewCount"));
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };


    /**
     * Returns the live list, which loadRandomItems clears and refills.
     */
    public ArrayList<FollowUser> getRandomItems() {
        return randomItems;
    }

    /**
     * The adapter is null until the posted setup in onCreateView has run; otherwise this stops any
     * GIF and ringtone playback.
     */
    void stopAdapterTasks() {
        if (adapter != null) {
            adapter.stopGif();
            adapter.stopRingtone();
        }
    }


    /**
     * Reads postType, injects apiService and dataManager through the app component before any load
     * can use them, then registers the receivers. The favorite receiver is registered only for
     * TYPE_FAV, and onDestroy checks the same condition when unregistering.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postType = getArguments().getString("postType");
        ((App) getActivity().getApplication()).getAppComponent().inject(this);
        trackScreen("PostsFragment: " + postType);
        if (postType.equals("TYPE_FAV")) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favoriteReceiver, new IntentFilter("FAVORITE_EVENT"));
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likeReceiver, new IntentFilter("LIKE_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter("DELETE_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("UPDATE_POST_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(countReceiver, new IntentFilter("COUNT_EVENT"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the cached view is returned with its listeners and list
        // state already in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_posts, container, false);
            loadMoreProgress = rootView.findViewById(R.id.onLoad_more_post);
            // The app bar and bottom navigation belong to the host activity, not to this
            // fragment's layout.
            appBar = getActivity().findViewById(R.id.app_bar);
            bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);
            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));
            recyclerView = rootView.findViewById(R.id.rv_posts);
            recyclerView.setItemAnimator(null);
            // Waits until the app bar has been laid out so its height is real. The top padding is
            // the app bar height plus 14dp and the bottom padding is 50dp, so the first item
            // starts below the overlaid bar. The layout manager, the adapter and the first load
            // are all created here, so nothing loads before that point.
            appBar.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(0, appBar.getHeight() + NasimHelper.dpToPx(14), 0, NasimHelper.dpToPx(50));
                    // Portrait uses one column and landscape uses two.
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                    } else {
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    }
                    adapter = new PostAdapter(PostsFragment.this, navigator, posts);
                    recyclerView.setAdapter(adapter);
                    refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
                    loadPosts();
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    scrollY += dy;
                    if (dy > 0) {
                        // Hides the bars once the total downward scroll passes the app bar height.
                        // With a 56px bar, a 60px total slides the app bar up by its height, the
                        // bottom navigation down by its height and the go-up button 120dp down.
                        if (!barsHidden && scrollY > appBar.getHeight()) {
                            barsHidden = true;
                            barsVisible = false;
                            appBar.animate().cancel();
                            appBar.animate().translationY(-appBar.getHeight()).setStartDelay(0).start();
                            bottomNavigation.animate().cancel();
                            bottomNavigation.animate().translationY(bottomNavigation.getHeight()).setStartDelay(0).start();
                            goUpButton.animate().cancel();
                            goUpButton.animate().translationY(NasimHelper.dpToPx(120)).setStartDelay(0).start();
                        }
                        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        // Checks only the first span's last visible position: with 20 posts,
                        // reaching position 18 triggers the next page.
                        if (manager.findLastVisibleItemPositions(null)[0] >= posts.size() - 2) {
                            if (NasimHelper.isNetworkAvailable(getActivity())) {
                                // page is increased before loadPosts so that the request and
                                // getLastPostId use the new page; the loading flag keeps a
                                // continued scroll from skipping pages.
                                if (!loading) {
                                    loading = true;
                                    page++;
                                    loadPosts();
                                }
                            } else {
                                // When offline, a toast is shown each time the threshold is
                                // reached.
                                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                            }
                        }
                    }
                    // Scrolling up shows the bars once per hide. The go-up button comes back only
                    // if the top item is not already visible.
                    if (dy < 0) {
                        if (!barsVisible) {
                            barsVisible = true;
                            barsHidden = false;
                            appBar.animate().cancel();
                            appBar.animate().translationY(0).setStartDelay(0).start();
                            bottomNavigation.animate().cancel();
                            bottomNavigation.animate().translationY(0).setStartDelay(0).start();
                            if (((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0] != 0) {
                                goUpButton.animate().cancel();
                                goUpButton.animate().translationY(0).setStartDelay(0).start();
                            }
                        }
                        // Near the top, the go-up button is moved off screen at once, with no
                        // animation.
                        if (((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0] == 0) {
                            goUpButton.setTranslationY(NasimHelper.dpToPx(120));
                        }
                    }
                }
            });
            goUpButton = rootView.findViewById(R.id.go_up);
            goUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets scrollY and the bar flags, then jumps to the top without smooth
                    // scrolling and hides the button.
                    scrollY = 0;
                    barsVisible = true;
                    barsHidden = false;
                    recyclerView.scrollToPosition(0);
                    goUpButton.setTranslationY(NasimHelper.dpToPx(120));
                }
            });
            // Pull-to-refresh starts again from page 1; when offline it stops the spinner and
            // shows a toast.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (NasimHelper.isNetworkAvailable(getContext())) {
                        page = 1;
                        loadPosts();
                    } else {
                        refreshLayout.setRefreshing(false);
                        NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                    }
                }
            });

            welcomeLayout = rootView.findViewById(R.id.layout_welcome);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (postType.equals("TYPE_FAV")) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favoriteReceiver);
            }
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likeReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(countReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAdapterTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (welcomeLayout.getVisibility() == View.VISIBLE) {
            loadPosts();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopAdapterTasks();
        }
    }
}
