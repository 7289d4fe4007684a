/*
 * Shows a paged list of users of one kind, chosen by the listType argument: followers or
 * followings of a user, likers or viewers of a post, random users, or blocked users. Once the
 * activity's app bar is laid out, the list is set up and the first page is requested. Scrolling
 * near the end bumps page and asks for the next one, and pull-to-refresh resets page to 1. Every
 * response goes through subscribeToUsers, which replaces the shared users list on page 1 and
 * appends on later pages. Follow and block broadcasts update matching rows in place, and scrolling
 * slides the app bar and bottom navigation out of view and back.
 */
package com.bridetia.view.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.UserListResponse;
import com.bridetia.view.adapter.UserListAdapter;
import com.bridetia.view.fragment.BaseFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

public class UsersListFragment extends BaseFragment {
    @Inject
    UserSession session;
    @Inject
    ApiService api;
    /**
     * Together these two flags make each hide or show animation start once per scroll direction
     * instead of on every scroll event; both start false, so the first upward scroll runs the show
     * animation.
     */
    public boolean barsHidden = false;
    public boolean barsShown = false;
    View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    View appBar;
    View bottomNav;
    /**
     * One-based number of the page last requested; fetchUsers and subscribeToUsers use it to
     * choose between the refresh spinner and the load-more wheel.
     */
    int page = 1;
    /**
     * Running sum of every dy the scroll listener sees, compared with the app bar height to decide
     * when to hide the bars.
     */
    int scrollOffset = 0;
    String userId;
    String listType;
    /**
     * Passed to the adapter and changed by response handling and both broadcast receivers, all of
     * which run on the main thread.
     */
    ArrayList<UserModel> users = new ArrayList<>();
    ProgressWheel loadMoreWheel;
    /**
     * Set before a next-page request so further scroll events don't start another; cleared when a
     * page arrives with users or when a later page fails.
     */
    boolean loadingMore = false;
    private String postId;

    /**
     * The id goes under "userId" for follower and following lists and under "postID" for every
     * other type, and onCreate reads it back with the same split; for example ("TYPE_LIKERS",
     * "42") stores "42" as postID.
     */
    public static UsersListFragment newInstance(String listType, String id) {
        UsersListFragment fragment = new UsersListFragment();
        Bundle args = new Bundle();
        args.putString("listType", listType);
        if (listType.equals("TYPE_FOLLOWERS") || listType.equals("TYPE_FOLLOWINGS"))
            args.putString("userId", id);
        else
            args.putString("postID", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread, because the
     * handlers touch views and the adapter. The adapter must already be set, which holds because
     * the first fetch starts only after setAdapter.
     */
    private void subscribeToUsers(Observable<UserListResponse> source) {
        source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserListResponse>() {
                               @Override
                               public void accept(UserListResponse response) throws Exception {
                                   // A non-empty page hides the empty-state view, marks owners,
                                   // then replaces or appends depending on page.
                                   if (response.getUsers().size() > 0) {
                                       if (listType.equals("TYPE_FOLLOWERS"))
                                           rootView.findViewById(R.id.no_followers).setVisibility(View.GONE);
                                       else if (listType.equals("TYPE_FOLLOWINGS"))
                                           rootView.findViewById(R.id.no_followings).setVisibility(View.GONE);

                                       for (int i = 0; i < response.getUsers().size(); i++) {
                                           // Marks as owner each user whose ID equals the
                                           // signed-in user's ID, before the rows are shown.
                                           response.getUsers().get(i).setOwner(session.getUserId().equals(response.getUsers().get(i).getUserID()));
                                       }

                                       // Page 1, from the first load or a refresh, replaces the
                                       // whole list, so rows from an earlier load are dropped.
                                       if (page == 1) {
                                           swipeRefresh.setRefreshing(false);
                                           loadingMore = false;
                                           users.clear();
                                           users.addAll(response.getUsers());
                                           recyclerView.getAdapter().notifyDataSetChanged();
                                       } else {
                                           loadMoreWheel.setVisibility(View.GONE);
                                           loadingMore = false;
                                           users.addAll(response.getUsers());
                                           // The insert start is the adapter count minus the new
                                           // count: with 20 rows shown and 10 appended, the count
                                           // is 30 and rows 20 to 29 are announced. This relies on
                                           // the adapter counting the same list.
                                           recyclerView.getAdapter().notifyItemRangeInserted(recyclerView.getAdapter().getItemCount() - response.getUsers().size(), response.getUsers().size());
                                       }
                                   } else {
                                       // An empty later page changes nothing and leaves
                                       // loadingMore true, so scrolling asks for no more pages
                                       // until a page-1 load that returns users clears it. An
                                       // empty first page clears the list and shows the
                                       // empty-state view for the list type, if it has one.
                                       if (page == 1) {
                                           users.clear();
                                           recyclerView.getAdapter().notifyDataSetChanged();
                                           if (listType.equals("TYPE_FOLLOWERS"))
                                               rootView.findViewById(R.id.no_followers).setVisibility(View.VISIBLE);
                                           else if (listType.equals("TYPE_FOLLOWINGS"))
                                               rootView.findViewById(R.id.no_followings).setVisibility(View.VISIBLE);
                                           else if (listType.equals("TYPE_BLOCKED"))
                                               rootView.findViewById(R.id.no_blocks).setVisibility(View.VISIBLE);
                                       }
                                   }

                                   // Hides whichever indicator fetchUsers showed for this page, on
                                   // the empty path as well.
                                   if (page == 1)
                                       swipeRefresh.setRefreshing(false);
                                   else
                                       loadMoreWheel.setVisibility(View.GONE);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.toString();
                                // A page-1 error keeps the rows already shown and only stops the
                                // refresh spinner.
                                if (page == 1)
                                    swipeRefresh.setRefreshing(false);
                                else {
                                    loadMoreWheel.setVisibility(View.GONE);
                                    loadingMore = false;
                                    page--; // the same page is asked again on the next scroll
                                }
                            }
                        });
    }

    /**
     * Sends a request only when the network is available; otherwise it just shows the
     * no-connection view and leaves page as it is.
     */
    private void fetchUsers() {
        if (NasimHelper.isNetworkAvailable(getActivity())) {
            // Page 1 uses the pull-to-refresh spinner and later pages use the load-more wheel, the
            // same split subscribeToUsers uses to hide them.
            if (page == 1)
                swipeRefresh.setRefreshing(true);
            else
                loadMoreWheel.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_connection).setVisibility(View.GONE);

            // Each fetch method sends page as a string; follower and following lists send userId,
            // liker and viewer lists send postId, and random and blocked lists send neither.
            switch (listType) {
                case "TYPE_FOLLOWERS":
                    fetchFollowerUsers();
                    break;
                case "TYPE_FOLLOWINGS":
                    fetchFollowingUsers();
                    break;
                case "TYPE_LIKERS":
                    fetchLikerUsers();
                    break;
                case "TYPE_VIEWERS":
                    fetchViewerUsers();
                    break;
                case "TYPE_RANDOM":
                    fetchRandomUsers();
                    break;
                case "TYPE_BLOCKED":
                    fetchBlockedUsers();
                    break;
            }
        } else
            rootView.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);

    }

    private void fetchBlockedUsers() {
        subscribeToUsers(api.getBlockedUsers(session.getToken(), String.valueOf(page)));
    }

    private void fetchRandomUsers() {
        subscribeToUsers(api.getRandomUsers(session.getToken(), "new", String.valueOf(page)));
    }

    private void fetchFollowingUsers() {
        subscribeToUsers(api.getFollowing(session.getToken(), userId, String.valueOf(page), ""));
    }

    private void fetchFollowerUsers() {
        subscribeToUsers(api.getFollowers(session.getToken(), userId, String.valueOf(page), ""));
    }

    private void fetchViewerUsers() {
        subscribeToUsers(api.getViewers(session.getToken(), postId, String.valueOf(page), ""));
    }

    private void fetchLikerUsers() {
        subscribeToUsers(api.getLikers(session.getToken(), postId, String.valueOf(page), ""));
    }

    /**
     * Reads the list type and id from the arguments, injects session and api, and registers the
     * follow and block receivers. Injection has to happen here, before the first fetch uses api
     * and session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen("UsersListFragment");
        listType = getArguments().getString("listType");
        if (listType.equals("TYPE_FOLLOWERS") || listType.equals("TYPE_FOLLOWINGS"))
            userId = getArguments().getString("userId");
        else
            postId = getArguments().getString("postID");

        ((App) getActivity().getApplication()).getAppComponent().inject(this);
        // The receivers live for the whole fragment rather than its view, matching the unregister
        // calls in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(followReceiver, new IntentFilter("FOLLOW_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blockReceiver, new IntentFilter("BLOCK_EVENT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept when the view is recreated, so inflation, listeners and the first fetch
        // run once per fragment instance and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);

            loadMoreWheel = (ProgressWheel) rootView.findViewById(R.id.onLoad_more_post);

            // The bars belong to the host activity, not to this layout; the scroll listener below
            // moves them.
            appBar = getActivity().findViewById(R.id.app_bar);
            bottomNav = getActivity().findViewById(R.id.bottom_navigation);

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh restarts from page 1; without network it stops the spinner at once
                    // and shows a toast instead of sending a request.
                    if (NasimHelper.isNetworkAvailable(getActivity())) {
                        page = 1;
                        fetchUsers();
                    } else {
                        swipeRefresh.setRefreshing(false);
                        NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                    }
                }
            });

            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_users);
            recyclerView.setItemAnimator(null);
            recyclerView.setItemViewCacheSize(0);
            recyclerView.setHasFixedSize(true);

            // Layout depends on the app bar height, so wait until it is measured
            appBar.post(new Runnable() {
                @Override
                public void run() {

                    // A top padding of the app bar height plus 6 dp keeps the first row below the
                    // bar, and 50 dp of bottom padding leaves room at the end; with clipToPadding
                    // false, rows still draw into the padding as they scroll.
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(
                            0
                            , appBar.getHeight() + NasimHelper.dpToPx(6)
                            , 0
                            , NasimHelper.dpToPx(50));
                    // Portrait uses one column and landscape two; the scroll listener casts the
                    // layout manager to GridLayoutManager, so it must stay a grid.
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
                    else
                        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

                    // fetchUsers may run only after this line, because subscribeToUsers calls
                    // getAdapter().
                    recyclerView.setAdapter(new UserListAdapter(getActivity(), navigator, users));

                    // Starts the refresh spinner at the app bar height so it appears below the
                    // bar.
                    swipeRefresh.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));

                    fetchUsers();
                }
            });


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    scrollOffset += dy;

                    // Scrolling down hides the bars only once the total scroll passes the app bar
                    // height; with a 168 px bar, that is after more than 168 px of scrolling.
                    if (dy > 0) {
                        // Hide the bars while scrolling down
                        if (!barsHidden && scrollOffset > appBar.getHeight()) {
                            barsHidden = true;
                            barsShown = false;

                            appBar.animate().cancel();
                            // The app bar moves up by its own height and the bottom navigation
                            // moves down by its own height, which takes both off screen; the
                            // cancel calls first stop any show animation still running.
                            appBar.animate().translationY(-appBar.getHeight()).setStartDelay(0).start();
                            bottomNav.animate().cancel();
                            bottomNav.animate().translationY(bottomNav.getHeight()).setStartDelay(0).start();
                        }
                        // Load the next page near the end of the list
                        GridLayoutManager llm = (GridLayoutManager) recyclerView.getLayoutManager();
                        // More rows load once the last visible position reaches users.size() - 2,
                        // which is position 18 with 20 users. The network check comes before page
                        // is bumped, so an offline scroll leaves page unchanged.
                        if (llm.findLastVisibleItemPosition() >= (users.size() - 2)) {
                            if (!NasimHelper.isNetworkAvailable(getActivity())) {
                                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                            } else {
                                // loadingMore stops repeated scroll events from firing requests
                                // for several pages in a row.
                                if (!loadingMore) {
                                    loadingMore = true;
                                    page++;
                                    fetchUsers();
                                }
                            }
                        }

                    }

                    // Any upward scroll shows the bars, whatever the value of scrollOffset.
                    if (dy < 0) {
                        // Show the bars again when scrolling up
                        if (!barsShown) {
                            barsShown = true;
                            barsHidden = false;

                            appBar.animate().cancel();
                            appBar.animate().translationY(0).setStartDelay(0).start();
                            bottomNav.animate().cancel();
                            bottomNav.animate().translationY(0).setStartDelay(0).start();
                        }
                    }

                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here; any exception is caught and printed, so onDestroy
        // still completes.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the followed flag on every row whose user ID equals the broadcast "userId", treating a
     * missing "isFollowed" extra as false. Each matching row is refreshed on its own, so the list
     * order is unchanged.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserID().equals(intent.getStringExtra("userId"))) {
                    users.get(i).setFollowed(intent.getBooleanExtra("isFollowed", false));
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };
    /**
     * A block event sets the blocked flag from "isBlocked" and also clears followed on each
     * matching row.
     */
    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserID().equals(intent.getStringExtra("userId"))) {
                    users.get(i).setBlocked(intent.getBooleanExtra("isBlocked", false));
                    users.get(i).setFollowed(false);
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };
}
