/*
 * Lets the user search posts and lists the text posts among the results as single-column cards;
 * tapping one returns its description to the caller as the "text" extra with RESULT_OK. The editor
 * action, the search icon and pull-to-refresh each reset page to 1 and replace the list through
 * loadPosts. Scrolling near the end raises page and appends the next page. The page, loading and
 * posts fields are shared by the scroll listener and the request callbacks, all on the main
 * thread. The app bar slides away after scrolling down past its height and comes back on any
 * upward scroll.
 */
package com.bridetia.view.activity.selection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.model.PostListResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import javax.inject.Inject;
import android.support.v4.content.ContextCompat;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SelectArtTextActivity extends BaseActivity {

    /**
     * Both are filled in by the app component's inject call in onCreate, and loadPosts uses both,
     * so nothing may call loadPosts before that call.
     */
    @Inject ApiService apiService;
    @Inject UserSession userSession;

    private EditText searchEdit;
    private IconTextView searchIcon;
    private IconTextView clearIcon;
    private View appBar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView postsRecycler;
    private ProgressWheel loadMoreProgress;
    private InputMethodManager inputMethodManager;

    /**
     * These flags record the app bar's last animation, so a hide or show animation starts once per
     * change of direction rather than on every scroll event.
     */
    public boolean headerHidden = false;
    public boolean headerShown = false;
    /**
     * Only posts of type "text" are kept. The adapter reads this list directly, so every change
     * must be followed by an adapter notify call.
     */
    ArrayList<PostModel> posts = new ArrayList<>();
    /**
     * Running sum of the vertical scroll deltas; no code resets it, not even a new search.
     */
    int scrollOffset = 0;
    int page = 1;
    /**
     * Set before a load-more request and cleared by its handlers, so only one next-page request
     * runs at a time.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackScreen("SelectArtTextActivity");
        ((App) getApplication()).getAppComponent().inject(this);
        // The image screen's layout is reused, so both screens look up the same view IDs.
        setContentView(R.layout.activity_select_art_image);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchIcon = (IconTextView) findViewById(R.id.ic_search);
        clearIcon = (IconTextView) findViewById(R.id.ic_clear);
        loadMoreProgress = (ProgressWheel) findViewById(R.id.onLoad_more_post);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Clearing the text also stops any refresh spinner and reopens the keyboard; the current
        // list stays on screen.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                refreshLayout.setRefreshing(false);
                showKeyboard();
            }
        });

        // Any editor action with non-empty text runs a fresh search; returning true marks the
        // action as handled even when the text is empty.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchEdit.getText().length() > 0) {
                    hideKeyboard();
                    page = 1; // a new search starts at its first page
                    loadPosts(searchEdit.getText().toString(), page);
                }
                return true;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit.getText().length() > 0) {
                    hideKeyboard();
                    page = 1;
                    loadPosts(searchEdit.getText().toString(), page);
                }
            }
        });

        appBar = findViewById(R.id.app_bar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColorBlue));
        // The bar has not been laid out yet here, so getHeight() is 0; the posted runnable repeats
        // this call with the real height.
        refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
        postsRecycler = (RecyclerView) findViewById(R.id.rv_posts);
        postsRecycler.setItemAnimator(null);
        postsRecycler.setItemViewCacheSize(0);
        postsRecycler.setHasFixedSize(true);

        // Runs after the bar's layout, so its height is known; the adapter is attached only here,
        // and loadPosts' callbacks call getAdapter(), so they rely on this running first.
        appBar.post(new Runnable() {
            @Override
            public void run() {

                postsRecycler.setClipToPadding(false);
                // The top padding is the bar height plus 8dp, so the first card sits a little
                // below the overlaid bar.
                postsRecycler.setPadding(0, appBar.getHeight() + NasimHelper.dpToPx(8), 0, NasimHelper.dpToPx(50));

                postsRecycler.setLayoutManager(new LinearLayoutManager(SelectArtTextActivity.this));
                postsRecycler.setAdapter(new TextPostAdapter());
                refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
            }
        });

        postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = scrollOffset + dy;

                if (dy > 0) {//Scrolling down
                    // The bar hides once the total scroll passes one bar height: with a 168px bar,
                    // deltas of 100 and 80 reach 180 and the bar slides up by 168.
                    if (!headerHidden && (scrollOffset > appBar.getHeight())) {
                        headerHidden = true;
                        headerShown = false;
                        appBar.animate().cancel();
                        appBar.animate().translationY(-appBar.getHeight()).setStartDelay(0).start();
                    }

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Only fully visible rows count. With 15 posts, the next page is requested
                    // once row 13 is completely on screen.
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastCompletelyVisibleItemPosition >= posts.size() - 2) {
                        // When offline, every qualifying scroll event shows a toast and page stays
                        // unchanged.
                        if (!NasimHelper.isNetworkAvailable(SelectArtTextActivity.this)) {
                            NasimHelper.showToast(SelectArtTextActivity.this, "خطا در اتصال به اینترنت!");
                        } else if (!loading) {
                            // loading is set before the request so later scroll events cannot
                            // start a second one, and page is raised before loadPosts reads it.
                            loading = true;
                            page++;
                            loadPosts(searchEdit.getText().toString(), page);
                        }
                    }
                }

                if (dy < 0) {//Scrolling up
                    // Any upward delta brings the bar back, whatever scrollOffset is.
                    if (!headerShown) {
                        headerShown = true;
                        headerHidden = false;
                        appBar.animate().cancel();
                        appBar.animate().translationY(0).setStartDelay(0).start();
                    }
                }
            }
        });

        // When the screen is created the header state is reset and the bar is placed at its
        // resting position.
        headerShown = false;
        headerHidden = false;
        appBar.animate().cancel();
        appBar.animate().translationY(0).setStartDelay(0).start();

        // Pull-to-refresh reloads page 1 of the current query; with empty text the spinner is
        // stopped at once.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (searchEdit.getText().length() > 0) {
                    page = 1;
                    hideKeyboard();
                    loadPosts(searchEdit.getText().toString(), page);
                }
                else
                    refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * The field is made focusable and focused first, because the input method shows its keyboard
     * only for the focused view.
     */
    private void showKeyboard() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    class TextPostAdapter extends RecyclerView.Adapter<TextPostAdapter.TextPostHolder> {

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public TextPostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TextPostHolder holder, int position) {
            bindPost(holder, position);
        }

        public void bindPost(TextPostHolder holder, int position) {
            // Each row shows only the post's description, the same value the click handler
            // returns.
            holder.textView.setText(posts.get(position).getDescription());
        }

        public TextPostHolder createHolder(ViewGroup parent, int viewType) {
            return new TextPostHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_select_text, parent, false));
        }

        class TextPostHolder extends RecyclerView.ViewHolder {

            TextView textView;

            TextPostHolder(View view) {
                super(view);
                // The rounded white background is applied once per holder, when it is created, not
                // on each bind.
                NasimHelper.setRoundedWhiteBackground(view);
                textView = (TextView) view.findViewById(R.id.text_view);

                // getAdapterPosition() is read at click time, so the returned description matches
                // the row's current post.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("text", posts.get(getAdapterPosition()).getDescription());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }

        }

    }

    /**
     * Fetches one page of search results using the session token. Page 1 shows the spinner and
     * replaces posts; later pages show the load-more wheel and append. When offline it only shows
     * a toast.
     */
    protected void loadPosts(final String query, final int pageNumber) {
        if (!NasimHelper.isNetworkAvailable(this))
            NasimHelper.showToast(this, "خطا در اتصال به اینترنت!");
        else {
            if (pageNumber == 1)
                refreshLayout.setRefreshing(true);
            else
                loadMoreProgress.setVisibility(View.VISIBLE);

            // The request runs on the io scheduler and its results arrive on the main thread, so
            // the callbacks can touch views and posts directly.
            apiService.searchPosts(userSession.getToken(), query, String.valueOf(pageNumber))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<PostListResponse>() {
                        @Override
                        public void accept(PostListResponse postListResponse) throws Exception {

                            if (pageNumber == 1) {
                                refreshLayout.setRefreshing(false);

                                // The list is cleared and then filtered, so a page can add fewer
                                // rows than the server returned, or none.
                                posts.clear();
                                for (int i = 0; i < postListResponse.getPosts().size(); i++) {
                                    if (postListResponse.getPosts().get(i).getPostType().equals("text"))
                                        posts.add(postListResponse.getPosts().get(i));
                                }
                                postsRecycler.getAdapter().notifyDataSetChanged();
                            } else {
                                loadMoreProgress.setVisibility(View.GONE);
                                loading = false;

                                // start is the old size, so only the new rows are announced. With
                                // 12 old posts and 5 new text posts the call is
                                // notifyItemRangeInserted(12, 5).
                                int start = posts.size();
                                for (int i = 0; i < postListResponse.getPosts().size(); i++) {
                                    if (postListResponse.getPosts().get(i).getPostType().equals("text"))
                                        posts.add(postListResponse.getPosts().get(i));
                                }
                                postsRecycler.getAdapter().notifyItemRangeInserted(start, posts.size() - start);
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.toString();
                            // A failed page 1 only stops the spinner and keeps the old list. A
                            // failed later page hides the wheel and clears loading so a later
                            // scroll can retry.
                            if (pageNumber == 1)
                                refreshLayout.setRefreshing(false);
                            else {
                                loadMoreProgress.setVisibility(View.GONE);
                                loading = false;
                                page--; // the failed page is asked for again on the next scroll
                            }
                        }
                    });
        }
    }

    /**
     * Hides the keyboard through whichever view has focus; if no view has focus, it does nothing.
     */
    public void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
