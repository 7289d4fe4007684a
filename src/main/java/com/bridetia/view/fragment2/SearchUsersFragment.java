/*
 * Searches members by the text in the host activity's search box and shows them in a paged grid of
 * user cards. apiService and session are injected in onCreate. searchUsers calls the API on an IO
 * thread, handles the result on the main thread, and either replaces or appends to the shared
 * users list depending on whether page is 1. A refresh starts a new search at page 1, scrolling
 * near the end requests the next page, and loading keeps those requests from overlapping. Two
 * local broadcast receivers apply follow and block events to users already in the list.
 */
package com.bridetia.view.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SearchUsersFragment extends BaseFragment {


    /**
     * Set through the app component's inject call in onCreate and null before it.
     */
    ApiService apiService;
    UserSession session;

    View rootView;
    /**
     * The search box is in the host activity, not in this fragment's layout, so the query is read
     * from there for each request.
     */
    EditText searchEdit;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    View appBar;
    View bottomNavigation;
    ProgressWheel progressWheel;
    private UserListAdapter adapter;
    /**
     * headerHidden and headerVisible are always set as a pair, so each hide or show animation runs
     * once per change of scroll direction.
     */
    public boolean headerHidden = false;
    public boolean headerVisible = false;
    /**
     * Current result page, where 1 is a fresh search. The error handler in searchUsers steps it
     * back after a later page fails.
     */
    public int page = 1;
    /**
     * Total vertical scroll in pixels, compared with the app bar height to decide when to hide the
     * bars.
     */
    int scrollY = 0;
    ArrayList<UserModel> users = new ArrayList<>();
    /**
     * True while a next-page request is pending. It is also left true after an empty later page,
     * which stops scroll loads until a page-1 search returns users.
     */
    boolean loading = false;

    public static SearchUsersFragment newInstance() {
        return new SearchUsersFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName("SearchFragment");
        ((App) getActivity().getApplication()).getAppComponent().inject(this);

        // The receivers are active from onCreate until onDestroy, not only while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(followReceiver, new IntentFilter("FOLLOW_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blockReceiver, new IntentFilter("BLOCK_EVENT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached in rootView, so later calls reuse the same views and
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.onLoad_more_post);
            searchEdit = (EditText) getActivity().findViewById(R.id.edit_search);
            appBar = getActivity().findViewById(R.id.app_bar);
            bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));
            // appBar may not be laid out yet at this point. The posted runnable sets the offset
            // again with the measured height.
            swipeRefresh.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_posts);
            recyclerView.setItemAnimator(null);
            recyclerView.setItemViewCacheSize(0);
            recyclerView.setHasFixedSize(true);
            // Runs after the app bar is laid out, so its height is known for the top padding. The
            // adapter is also created here, so recyclerView has no adapter until this runs.
            appBar.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(0, appBar.getHeight() + NasimHelper.dpToPx(6), 0, NasimHelper.dpToPx(50));
                    if(getActivity().getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT){
                        // One column in portrait and two in landscape. The vertical constant comes
                        // from LinearLayoutManager and has the same value as
                        // StaggeredGridLayoutManager's.
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL));
                    }else {
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
                    }

                    adapter = new UserListAdapter(getActivity(), navigator, users);
                    recyclerView.setAdapter(adapter);
                    swipeRefresh.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView,dx,dy);
                    scrollY+= dy;
                    if(dy>0) {
                        // For example, with a 168px app bar the bars hide once scrollY passes 168
                        // on a downward scroll. headerHidden stops the animation restarting on
                        // later events.
                        if (!headerHidden && scrollY > appBar.getHeight()) {
                            headerHidden = true;
                            headerVisible = false;
                            appBar.animate().cancel();
                            appBar.animate()
                                    .translationY(-appBar.getHeight())
                                    .setStartDelay(0)
                                    .start();                           // start animating

                            bottomNavigation.animate().cancel();
                            bottomNavigation.animate()
                                    .translationY(bottomNavigation.getHeight())    // positive value to move downward
                                    .setStartDelay(0)
                                    .start();                           // start animating
                        }

                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                        // Only the first span's last visible position is used.
                        int lastVisibleItem = lastVisibleItemPositions[0];
                        // With 20 users loaded, reaching index 18 requests the next page, using
                        // the current text of the search box.
                        if (lastVisibleItem >= users.size() - 2) {
                            if (!NasimHelper.isNetworkAvailable(getActivity())) {
                                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                            } else {
                                if (!loading) {
                                    loading = true;
                                    page++;
                                    searchUsers(searchEdit.getText().toString(), page);
                                }
                            }
                        }


                    }
                    // The first upward scroll shows the bars again. Later upward scrolls do
                    // nothing until a downward scroll hides them.
                    if(dy<0 && !headerVisible){
                        headerVisible=true;
                        headerHidden=false;
                        appBar.animate().cancel();
                        appBar.animate()
                                .translationY(0)
                                .setStartDelay(0)
                                .start();

                        bottomNavigation.animate().cancel();
                        bottomNavigation.animate()
                                .translationY(0)
                                .setStartDelay(0)
                                .start();
                    }

                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(NasimHelper.isNetworkAvailable(getActivity())) {
                        // With an empty search box the refresh only stops the spinner and requests
                        // nothing.
                        if(searchEdit.getText().length()>0) {
                            page = 1;
                            // prepareRefresh runs before the page-1 request is sent.
                            prepareRefresh();
                            searchUsers(searchEdit.getText().toString(), page);
                        }else {
                            swipeRefresh.setRefreshing(false);
                        }
                    }else {
                        NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });

        }
        return rootView;
    }



    /**
     * Requests one page of members matching q. Page 1 uses the pull-to-refresh spinner and
     * replaces the list, while higher pages use the progress wheel and append. Without a network
     * it only shows a toast and stops the spinner.
     */
    public void searchUsers(String q, final int page) {
        if (!NasimHelper.isNetworkAvailable(getContext())){
            NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
            swipeRefresh.setRefreshing(false);
        }else {
            // The no-results view is hidden before each request and shown again only when page 1
            // comes back empty.
            rootView.findViewById(R.id.no_post).setVisibility(View.GONE);
            if(page==1) {
                swipeRefresh.setRefreshing(true);
            }else {
                progressWheel.setVisibility(View.VISIBLE);
            }
            // The call runs on the IO scheduler, and both consumers run on the main thread, so
            // they can change views and users directly.
            apiService.searchMembers(session.getToken(), q, String.valueOf(page)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserListResponse>() {
                @Override
                public void accept(final UserListResponse response) throws Exception {
                    if (response.getUsers().size() > 0) {
                        for(int i =0;i<response.getUsers().size();i++){
                            // Marks a user as the owner when its ID equals the signed-in user's ID
                            // from the session.
                            response.getUsers().get(i).setOwner(session.getUserId().equals(response.getUsers().get(i).getUserID()));
                        }
                        if(page==1) {
                            swipeRefresh.setRefreshing(false);
                            loading = false;
                            // Page 1 replaces the whole list, so results from an earlier query are
                            // dropped.
                            users.clear();
                            users.addAll(response.getUsers());
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }else {
                            progressWheel.setVisibility(View.GONE);
                            loading = false;
                            users.addAll(response.getUsers());
                            // getItemCount() minus the number of new users gives the first new
                            // position. For example, with 30 items after adding 10, positions 20
                            // to 29 are inserted.
                            recyclerView.getAdapter().notifyItemRangeInserted(recyclerView.getAdapter().getItemCount() - response.getUsers().size(), response.getUsers().size());
                        }
                    } else {
                        if(page==1) {
                            swipeRefresh.setRefreshing(false);
                            users.clear();
                            recyclerView.getAdapter().notifyDataSetChanged();
                            rootView.findViewById(R.id.no_post).setVisibility(View.VISIBLE);
                        }else {
                            // After an empty later page only the wheel is hidden. loading stays
                            // true, so scrolling stops requesting further pages.
                            progressWheel.setVisibility(View.GONE);
                        }
                    }
                }
            },new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.toString();
                    // A failed first page only stops the spinner. A failed later page hides the
                    // wheel and clears loading.
                    if(page==1) {
                        swipeRefresh.setRefreshing(false);
                    }else {
                        progressWheel.setVisibility(View.GONE);
                        loading = false;
                        SearchUsersFragment.this.page = page - 1; // the same page is asked again on the next scroll
                    }
                }
            });
        }
    }

    /**
     * Sets the followed flag on each listed user whose ID matches the "userId" extra. It uses
     * false when "isFollowed" is absent.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i< users.size(); i++){
                if(users.get(i).getUserID().equals(intent.getStringExtra("userId"))){
                    users.get(i).setFollowed(intent.getBooleanExtra("isFollowed",false));
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * Blocking also clears the followed flag, and only the changed row is redrawn.
     */
    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i< users.size(); i++){
                if(users.get(i).getUserID().equals(intent.getStringExtra("userId"))){
                    users.get(i).setBlocked(intent.getBooleanExtra("isBlocked",false));
                    users.get(i).setFollowed(false);
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and printed, so it does not escape onDestroy.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blockReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
