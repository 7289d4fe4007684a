/*
 * Shows the posts for one hashtag in a scrolling grid. It loads them page by page through
 * searchPosts, and uses the posts list, views and flags it inherits from SearchFragment. onCreate
 * reads the tag and registers three local broadcast receivers that change or remove posts already
 * in the list, and onDestroy unregisters them. onCreateView builds the view once and caches it,
 * and waits until the app bar is laid out before doing layout-dependent setup and requesting the
 * first page. Scroll deltas drive both page loading and the hiding of the app bar, bottom
 * navigation and go-up button, while hashTagPage starts at 1, goes back to 1 on refresh and rises
 * by one for each page the scroll listener requests.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.adapter.PostAdapter;
import com.pnikosis.materialishprogress.ProgressWheel;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

public class SearchHashTagFragment extends SearchFragment {

    /**
     * Read from the "hashtag" argument in onCreate and shown trimmed in the header.
     */
    String hashTag;
    /**
     * Page number passed to searchPosts. 1 is the first page, and the scroll listener adds one for
     * each further page it requests.
     */
    int hashTagPage = 1;

    /**
     * Stores the tag under the "hashtag" key, which onCreate reads back, so the tag comes back
     * when the fragment is recreated from its arguments.
     */
    public static SearchHashTagFragment newInstance(String hashTag) {
        SearchHashTagFragment fragment = new SearchHashTagFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hashtag", hashTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hashTag = getArguments().getString("hashtag");
        setScreenName("SearchHashTagFragment");

        // Registered in onCreate, so the receivers stay active from here until onDestroy, not just
        // while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updatePostReceiver, new IntentFilter("UPDATE_POST_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deletePostReceiver, new IntentFilter("DELETE_EVENT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(postCountReceiver, new IntentFilter("COUNT_EVENT"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in rootView. Later calls return the same tree,
        // so listeners and the adapter are set up a single time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_hash_tag, container, false);
            ((TextView) rootView.findViewById(R.id.textHeader)).setText(hashTag.trim());
            appBar = rootView.findViewById(R.id.app_bar);
            // The bottom navigation belongs to the host activity, so it is looked up there. The
            // scroll listener slides it out and back.
            bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));
            // The app bar may not be measured yet, so this offset can use a height of zero. The
            // posted runnable sets it again with the measured height.
            refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
            // The spinner shows at once because the posted runnable requests the first page as
            // soon as it runs.
            refreshLayout.setRefreshing(true);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    hashTagPage = 1;
                    searchPosts(hashTag, hashTagPage);
                }
            });

            loadMoreProgress = (ProgressWheel) rootView.findViewById(R.id.onLoad_more_post);

            postsList = (RecyclerView) rootView.findViewById(R.id.rv_posts);
            postsList.setItemAnimator(null);
            postsList.setItemViewCacheSize(0);
            postsList.setHasFixedSize(true);
            // Posting to the app bar runs this after the bar has been laid out, so getHeight gives
            // its real size for the padding. The first page load also waits until then.
            appBar.post(new Runnable() {
                @Override
                public void run() {
                    postsList.setClipToPadding(false);
                    // The top padding of app bar height plus 12dp starts the first card below the
                    // bar, and with clipToPadding off the cards scroll through the padding. The
                    // 50dp bottom padding leaves room at the end of the list.
                    postsList.setPadding(NasimHelper.dpToPx(6), appBar.getHeight() + NasimHelper.dpToPx(12), NasimHelper.dpToPx(6), NasimHelper.dpToPx(50));

                    // Portrait gets one column and landscape two. The scroll listener casts to
                    // StaggeredGridLayoutManager, so any other layout manager here must be of that
                    // type.
                    if(getActivity().getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT) {
                        postsList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                    }else {
                        postsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    }


                    // The adapter shares the posts list, so the changes the receivers make,
                    // followed by their notify calls, redraw the grid.
                    postsList.setAdapter(new PostAdapter(SearchHashTagFragment.this, navigator, posts));
                    refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
                    // The first page is requested only after the layout manager and adapter exist.
                    searchPosts(hashTag, hashTagPage);
                }
            });
            postsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // scrollOffset adds up dy in pixels, with positive values meaning downward,
                    // until the go-up button resets it.
                    scrollOffset += dy;

                    if(dy>0) {
                        // The bars hide once per downward run, and only after the offset passes
                        // the app bar height. For example, with a 168px bar they hide once the
                        // total goes past 168. barsHidden stops the animation restarting on every
                        // scroll event.
                        if (!barsHidden && scrollOffset > appBar.getHeight()) {
                            barsHidden = true;
                            barsShown = false;
                            appBar.animate().cancel();
                            appBar.animate()
                                    .translationY(-appBar.getHeight())
                                    .setStartDelay(0)
                                    .start();

                            bottomNavigation.animate().cancel();
                            bottomNavigation.animate()
                                    .translationY(bottomNavigation.getHeight())
                                    .setStartDelay(0)
                                    .start();



                            // Moves the go-up button 120dp down, the same offset used to hide it
                            // on click and at the top of the list.
                            goUpButton.animate().cancel();
                            goUpButton.animate()
                                    .translationY(NasimHelper.dpToPx(120))
                                    .setStartDelay(0)
                                    .start();
                        }

                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                        // Only the first span's last visible position is read. In the two-column
                        // layout that is the last visible card of the first column.
                        int lastVisibleItem = lastVisibleItemPositions[0];
                        // The next page loads when the user is within two items of the end. For
                        // example, with 20 posts, a last visible index of 18 triggers it, while
                        // isLoading stops later scroll events from asking again while a request is
                        // pending.
                        if (lastVisibleItem >= posts.size() - 2) {
                            if (!NasimHelper.isNetworkAvailable(getActivity())) {
                                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                            } else {
                                if (!isLoading) {
                                    isLoading = true;
                                    hashTagPage++;
                                    searchPosts(hashTag, hashTagPage);
                                }
                            }
                        }

                    }
                    if(dy<0) {
                        // Scrolling up shows the bars once per upward run. barsShown is cleared
                        // only when a downward scroll hides them.
                        if (!barsShown) {
                            barsShown = true;
                            barsHidden = false;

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

                            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                            int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                            int firstVisibleItem = firstVisibleItemPositions[0];

                            // The go-up button appears only when the list is away from its first
                            // item.
                            if (firstVisibleItem != 0) {
                                goUpButton.animate().cancel();
                                goUpButton.animate()
                                        .translationY(0)
                                        .setStartDelay(0)
                                        .start();
                            }



                        }


                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
                        int firstVisibleItem = firstVisibleItemPositions[0];
                        // On any upward scroll that reaches the first item, the go-up button jumps
                        // back to its hidden offset with no animation.
                        if(firstVisibleItem == 0){
                            goUpButton.setTranslationY(NasimHelper.dpToPx(120));
                        }
                    }

                }
            });


            goUpButton = rootView.findViewById(R.id.go_up);
            goUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the scroll state to match a list at the top: offset zero and bars
                    // marked as shown.
                    scrollOffset = 0;
                    barsShown = true;
                    barsHidden = false;
                    postsList.scrollToPosition(0);
                    goUpButton.setTranslationY(NasimHelper.dpToPx(120));
                }
            });

            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // A refresh reloads from page 1 only when the network is up. Otherwise it stops the
            // spinner and shows a toast.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (NasimHelper.isNetworkAvailable(getActivity())) {
                        hashTagPage = 1;
                        searchPosts(hashTag, hashTagPage);
                    } else {
                        refreshLayout.setRefreshing(false);
                        NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
                    }
                }
            });
        }


        return rootView;
    }



    /**
     * Removes each post whose ID matches the "postID" extra and tells the adapter the index it was
     * removed from.
     */
    private BroadcastReceiver deletePostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.remove(i);
                    postsList.getAdapter().notifyItemRemoved(i);
                }
            }
        }
    };

    /**
     * For the matching post, copies the comment-closed value and the "title" extra. For text posts
     * the title goes into the description and for any other type into the title, and then only
     * that row is redrawn.
     */
    private BroadcastReceiver updatePostReceiver = new BroadcastReceiver() {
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
                    postsList.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };
    /**
     * Copies the comment, like and view counts from the intent into the matching post as strings,
     * then redraws that row.
     */
    private BroadcastReceiver postCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < posts.size(); i++) {
                if (intent.getStringExtra("postID").equals(posts.get(i).getPostID())) {
                    posts.get(i).setCommentCount(intent.getStringExtra("commentCount"));
                    posts.get(i).setLikeCount(intent.getStringExtra("likeCount"));
                    posts.get(i).setViewCount(intent.getStringExtra("viewCount"));
                    postsList.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and printed, so it does not escape onDestroy.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deletePostReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updatePostReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(postCountReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, releaseAdapter is called. Becoming visible again
        // does nothing here.
        if(!isVisibleToUser) {
            releaseAdapter();
        }
    }
}
