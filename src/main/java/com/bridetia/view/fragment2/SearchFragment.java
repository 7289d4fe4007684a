/*
 * Shows a paged list of posts in a staggered grid, loaded either from the main feed or from a
 * search query typed into the activity's search box. Both sources go through subscribeToPosts,
 * which runs the request on an IO thread and, back on the main thread, replaces the list for page
 * 1 or appends to it for later pages. The shared page and isLoading fields link the scroll
 * listener, pull-to-refresh and the fetch methods: scrolling near the end raises page and requests
 * it, while refresh sets it back to 1. Four local broadcast receivers patch like, delete, edit and
 * count changes into posts that are already loaded. Scrolling also slides the app bar, the bottom
 * navigation and a go-up button out of view and back.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridetia.R;
import com.bridetia.model.PostListResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.adapter.PostAdapter;
import com.bridetia.view.fragment.BaseFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment
  extends BaseFragment
{
  /**
   * Set together with database by SearchFragmentMembersInjector through the inject call in
   * onCreate. It is package-private so that injector can write it.
   */
  ApiService apiService;
  View appBar;
  View bottomNavigation;
  /**
   * Running sum of vertical scroll deltas. The go-up tap sets it back to 0. Bars are hidden once
   * it exceeds the app bar height.
   */
  int scrollOffset = 0;
  /**
   * This pair makes each hide or show animation start once per change of scroll direction, not on
   * every scroll event.
   */
  public boolean barsHidden = false,barsShown =false;
  EditText searchInput ;
  View goUpButton ;
  RecyclerView postsList;
   /**
    * Page to request next. 1 means replace the list (refresh), and higher values mean append (load
    * more).
    */
   public int page = 1  ;
  /**
   * Backing list handed to PostAdapter. The receivers and subscribeToPosts change it in place and
   * then notify the adapter.
   */
  List<PostModel> posts = new ArrayList<>();
  ProgressWheel loadMoreProgress;
  UserSession database;
  SwipeRefreshLayout refreshLayout;
  View rootView;
  /**
   * Set before a scroll-triggered request so that only one next-page load starts at a time.
   */
  boolean isLoading = false ;
  private PostAdapter adapter ;
  /**
   * Copies the new liked flag and moves the count by one. For example, "12" with isLiked true
   * becomes "13". The stored count must parse as an integer.
   */
  private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Every post whose ID matches is updated, not only the first.
      for (int i = 0; i < posts.size(); i++) {
        if (intent.getStringExtra("postID").equals(posts.get(i).getPostID()))
        {
          posts.get(i).setLiked(intent.getBooleanExtra("isLiked", false));
          posts.get(i).setLikeCount(String.valueOf(Integer.parseInt(posts.get(i).getLikeCount()) + (intent.getBooleanExtra("isLiked", false) ? 1 : -1)));
          postsList.getAdapter().notifyItemChanged(i);
        }
      }
    }
  };
  /**
   * Removes the post with the broadcast ID and tells the adapter which position went away.
   */
  private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
   for (int i = 0; i < posts.size(); i++) {
        if (intent.getStringExtra("postID").equals(posts.get(i).getPostID()))
        {
          posts.remove(i);
          postsList.getAdapter().notifyItemRemoved(i);
        }
      }
    }
  };
  /**
   * For "text" posts the broadcast "title" extra replaces the description; for any other type it
   * replaces the title. The comment-closed value is always copied.
   */
  private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      for (int i = 0; i < posts.size(); i++) {
        if (intent.getStringExtra("postID").equals(posts.get(i).getPostID()))
        {
          posts.get(i).setCloseComment(intent.getStringExtra("commentClose"));
          if (posts.get(i).getPostType().equals("text"))
          {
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
   * Overwrites the comment, like and view counts with the strings carried in the broadcast.
   */
  private BroadcastReceiver countReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent) {

      for (int i = 0; i < posts.size(); i++) {
        if (intent.getStringExtra("postID").equals(posts.get(i).getPostID()))
        {
          posts.get(i).setCommentCount(intent.getStringExtra("commentCount"));
          posts.get(i).setLikeCount(intent.getStringExtra("likeCount"));
          posts.get(i).setViewCount(intent.getStringExtra("viewCount"));
          postsList.getAdapter().notifyItemChanged(i);
        }
      }
    }
  };
  
  /**
   * Shared by the feed and search paths. requestPage is the page the caller asked for, and it
   * decides whether the result replaces or extends posts.
   */
  private void subscribeToPosts(Observable<PostListResponse> source, final int requestPage)
  {
    source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PostListResponse>()
    {
      @Override
      public void accept(PostListResponse response)
      {
        if (response.getPosts().size() > 0) {
          // On the first page the list is replaced as a whole and the refresh spinner stops.
          if (requestPage == 1)
          {
            refreshLayout.setRefreshing(false);
            isLoading = false;
            posts.clear();
            posts.addAll(response.getPosts());
            postsList.getAdapter().notifyDataSetChanged();
          }
          else
          {
            loadMoreProgress.setVisibility(View.GONE);
            isLoading = false;
            posts.addAll(response.getPosts());
            // The start index is the adapter's count after the append minus the number added. With
            // 20 posts before and 10 received, that is 30 - 10 = 20, inserting 10 items.
            postsList.getAdapter().notifyItemRangeInserted(postsList.getAdapter().getItemCount() - response.getPosts().size(), response.getPosts().size());
          }
        } else {
          // An empty first page clears the list and shows the no-post view. The return skips the
          // load-more spinner, which is not visible for page 1.
          if (requestPage == 1)
          {
            refreshLayout.setRefreshing(false);
            posts.clear();
            postsList.getAdapter().notifyDataSetChanged();
            rootView.findViewById(R.id.no_post).setVisibility(View.VISIBLE);
            return;
          }
          // An empty later page only hides the load-more spinner and leaves the list unchanged.
          loadMoreProgress.setVisibility(View.GONE);
        }
      }
    }, new Consumer<Throwable>()
    {
      @Override
      public void accept(Throwable throwable) {
        throwable.toString();
        // A failed first page only stops the refresh spinner. A failed later page also rolls page
        // back.
        if (requestPage == 1)
          refreshLayout.setRefreshing(false);
        else {
          loadMoreProgress.setVisibility(View.GONE);
          isLoading = false;
          page = requestPage - 1; // the same page is asked again on the next scroll
        }
      }
    });
  }
  
  public static SearchFragment newInstance() {
    return new SearchFragment();
  }
  
  /**
   * Loads the main feed for the current page. Page 1 uses the pull-to-refresh spinner and later
   * pages use the load-more wheel.
   */
  private void fetchPosts() {

    if (!NasimHelper.isNetworkAvailable(getContext()))
    {
      NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
      refreshLayout.setRefreshing(false);
    }
    else
    {
      // The no-post message is hidden before each request, so a previous empty result does not
      // stay on screen.
      rootView.findViewById(R.id.no_post).setVisibility(View.GONE);
      if (page == 1) {
        refreshLayout.setRefreshing(true);

      }else  loadMoreProgress.setVisibility(View.VISIBLE);

      subscribeToPosts( apiService.getMainFeed(database.getToken(), String.valueOf(page), lastPostId()), page);

    }
  }

  /**
   * Returns "0" for page 1. Otherwise it returns the ID of the first post in the list, so posts
   * must not be empty when page is above 1, or get(0) throws.
   */
  private String lastPostId() {
    if (page == 1) {
      return "0";
    }
    return posts.get(0).getPostID() ;
  }

  /**
   * Same flow as fetchPosts, but for a text query. searchPage picks the spinner and, through
   * subscribeToPosts, whether to replace or append.
   */
  public void searchPosts(String query, int searchPage)
  {
    if (!NasimHelper.isNetworkAvailable(getContext()))
    {
      NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
      refreshLayout.setRefreshing(false);
    }
    else
    {
      rootView.findViewById(R.id.no_post).setVisibility(View.GONE);
      if (searchPage == 1)
        refreshLayout.setRefreshing(true);
      else
        loadMoreProgress.setVisibility(View.VISIBLE);
      subscribeToPosts(apiService.searchPosts(database.getToken(), query, String.valueOf(searchPage)), searchPage);
    }
  }
  
  /**
   * Stops GIF and ringtone playback in the adapter. The null check is needed because the adapter
   * is created only inside the runnable posted from onCreateView.
   */
  void releaseAdapter()
  {
    if (adapter != null)
    {
      adapter.stopGif();
      adapter.stopRingtone();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setScreenName("SearchFragment");

    ((App)getActivity().getApplication()).getAppComponent().inject(this);
    // The receivers live from onCreate to onDestroy, so posts keep being updated while the view is
    // not shown.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likeReceiver, new IntentFilter("LIKE_EVENT"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter("DELETE_EVENT"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("UPDATE_POST_EVENT"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(countReceiver, new IntentFilter("COUNT_EVENT"));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is built once and cached in rootView. Later calls return it without adding
    // listeners again.
    if (rootView == null)
    {
      rootView = inflater.inflate(R.layout.fragment_search, container, false);
      loadMoreProgress = (ProgressWheel)rootView.findViewById(R.id.onLoad_more_post);
      // These three views come from the activity layout, not from this fragment's layout, so the
      // activity must contain them.
      searchInput = (EditText) getActivity().findViewById(R.id.edit_search);
      appBar = getActivity().findViewById(R.id.app_bar);
      bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);
      refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refreshLayout);
      refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.baseColorBlue));
      // Set again in the posted runnable. Here it uses whatever height the app bar has at this
      // moment.
      refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
      postsList = (RecyclerView)rootView.findViewById(R.id.rv_posts);
      postsList.setItemAnimator(null);
      postsList.setItemViewCacheSize(0);
      postsList.setHasFixedSize(true);
      // The app bar height is only known after layout, so padding and adapter are set up afterwards
      appBar.post(new Runnable()
      {
        @Override
        public void run()
        {
          postsList.setClipToPadding(false);
               // The top padding is the app bar height plus 12dp, so the first item starts below
               // the app bar. With clipping off, items can scroll underneath the bars.
               postsList.setPadding(NasimHelper.dpToPx(6), appBar.getHeight() + NasimHelper.dpToPx(12), NasimHelper.dpToPx(6), NasimHelper.dpToPx(50));
          // One column in portrait, two in any other orientation.
          if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            postsList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
          }else {
            postsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
          }
          adapter = new PostAdapter(SearchFragment.this, navigator, posts);
          postsList.setAdapter(adapter);
          refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
          // The first load starts only here, after the adapter is set, because subscribeToPosts
          // calls postsList.getAdapter().
          fetchPosts();
        }
      });
      // Hides or shows the bars while scrolling and loads the next page near the end of the list
      postsList.addOnScrollListener(new RecyclerView.OnScrollListener()
      {
       @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          scrollOffset += dy;
          if (dy > 0)
          {
            // Bars hide only after the list has scrolled down further than the app bar is tall.
            if ((!barsHidden) && (scrollOffset > appBar.getHeight())) {
              barsHidden = true;
              barsShown = false;
              appBar.animate().cancel();
              // The app bar moves up by its own height, the bottom navigation moves down by its
              // height, and the go-up button moves down 120dp.
              appBar.animate().translationY(-appBar.getHeight()).setStartDelay(0L).start();
              bottomNavigation.animate().cancel();
              bottomNavigation.animate().translationY(bottomNavigation.getHeight()).setStartDelay(0L).start();
              goUpButton.animate().cancel();
              goUpButton.animate().translationY(NasimHelper.dpToPx(120)).setStartDelay(0L).start();
            }
            // Loads more when the last visible position in the first span is within two of the
            // end. With 20 posts, this triggers at position 18.
            if (((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPositions(null)[0] >= posts.size() - 2) {
              if (!NasimHelper.isNetworkAvailable(getActivity())) {
                NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
              } else if (!isLoading) {
                isLoading = true;
                page += 1;
                // Text in the search box makes the next page come from the search; otherwise it
                // comes from the feed.
                if (searchInput.getText().length() > 0)
                  searchPosts(searchInput.getText().toString(), page);
                else
                  fetchPosts();
              }
            }
          }
          // Scrolling up shows the bars again once, until a downward scroll hides them.
          if (dy < 0)
          {
            if (!barsShown)
            {
              barsShown = true;
              barsHidden = false;
              appBar.animate().cancel();
              appBar.animate().translationY(0.0F).setStartDelay(0L).start();
              bottomNavigation.animate().cancel();
              bottomNavigation.animate().translationY(0.0F).setStartDelay(0L).start();
              // The go-up button returns only when the list is not already at its first item.
              if (((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0] != 0)
              {
                goUpButton.animate().cancel();
                goUpButton.animate().translationY(0.0F).setStartDelay(0L).start();
              }
            }
            // At the top of the list the go-up button is kept pushed 120dp down.
            if (((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0] == 0) {
              goUpButton.setTranslationY(NasimHelper.dpToPx(120));
            }
          }
        }
      });
      goUpButton = rootView.findViewById(R.id.go_up);
      goUpButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Resets the offset and flags so the next downward scroll counts from zero before hiding
          // the bars.
          scrollOffset = 0;
          barsShown = true;
          barsHidden = false;
          postsList.scrollToPosition(0);
          goUpButton.setTranslationY(NasimHelper.dpToPx(120));
        }
      });
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
      {
        @Override
        public void onRefresh() {
          // Refresh always restarts at page 1, from the search when the box has text and from the
          // feed otherwise.
          if (NasimHelper.isNetworkAvailable(getActivity())) {
            page = 1;
            if (searchInput.getText().length() > 0)
            {
              prepareSearch();
              searchPosts(searchInput.getText().toString(), page);
            }
            else
            {
              fetchPosts();
            }
          }else {
            NasimHelper.showToast(getActivity(), "خطا در اتصال به اینترنت!");
            refreshLayout.setRefreshing(false);
          }
        }
      });
    }
    return rootView;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Any exception while unregistering is printed and ignored, so onDestroy still completes.
    try {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likeReceiver);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(countReceiver);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Media playback stops both on pause and when the fragment is no longer visible to the user.
    releaseAdapter();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) {
      releaseAdapter();
    }
  }


}
