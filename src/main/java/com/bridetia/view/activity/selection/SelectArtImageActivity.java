/*
 * Lets the user search posts, shows the wallpaper posts among the results as a two-column
 * staggered grid of thumbnails, and hands the chosen image's local file path back to the caller as
 * the "path" extra with RESULT_OK. The editor action, the search icon and pull-to-refresh each
 * reset page to 1 and call loadPosts, which replaces the list. Scrolling near the end raises page
 * and calls loadPosts again, which appends. The page, loading and posts fields are shared by the
 * scroll listener and the request callbacks, all on the main thread. Tapping a thumbnail returns a
 * file already on disk at once; otherwise downloadWallpaper fetches it, and its progress listener
 * ends the activity through returnDownloadedPath.
 */
package com.bridetia.view.activity.selection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.model.PostListResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.client.ApiClient;
import com.bridetia.api.client.ProgressListener;
import com.bridetia.app.App;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;
import android.support.v4.content.ContextCompat;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SelectArtImageActivity extends BaseActivity {

    /**
     * Both are filled in by the app component's inject call in onCreate, and loadPosts uses both,
     * so nothing may call loadPosts before that call.
     */
    @Inject ApiService apiService;
    @Inject UserSession userSession;

    EditText searchEdit;
    IconTextView searchIcon;
    IconTextView clearIcon;
    View appBar;
    SwipeRefreshLayout refreshLayout;
    RecyclerView postsRecycler;
    ProgressWheel loadMoreProgress;
    InputMethodManager inputMethodManager;
    /**
     * A new client is created for each downloadWallpaper call, and the dialog's cancel button
     * stops whichever one was created last.
     */
    ApiClient downloader;
    /**
     * This is the target file of the current download: returnDownloadedPath returns its absolute
     * path and the cancel button deletes it.
     */
    private File wallpaperFile;

    /**
     * These flags record the app bar's last animation, so the scroll listener starts a hide or
     * show animation once per change of direction rather than on every scroll event.
     */
    public boolean headerHidden = false;
    public boolean headerShown = false;
    /**
     * Only posts of type "wallpaper" are kept. The adapter reads this list directly, so every
     * change must be followed by an adapter notify call.
     */
    ArrayList<PostModel> posts = new ArrayList<>();
    /**
     * Running sum of the vertical scroll deltas; no code resets it, not even a new search that
     * replaces the list.
     */
    int scrollOffset = 0;
    /**
     * The last page number requested: 1 for a fresh search, raised before each load-more request
     * and lowered again if that request fails.
     */
    int page = 1;
    /**
     * Set before a load-more request and cleared by its success or error handler, so only one
     * next-page request runs at a time; first-page loads leave it alone.
     */
    boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackScreen("SelectArtImageActivity");
        ((App) getApplication()).getAppComponent().inject(this);
        setContentView(R.layout.activity_select_art_image);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchIcon = (IconTextView) findViewById(R.id.ic_search);
        clearIcon = (IconTextView) findViewById(R.id.ic_clear);
        loadMoreProgress = (ProgressWheel) findViewById(R.id.onLoad_more_post);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Clearing the text also stops any refresh spinner and reopens the keyboard for a new
        // query; the current list stays on screen.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                refreshLayout.setRefreshing(false);
                showKeyboard();
            }
        });

        // Any editor action with non-empty text runs a fresh search. Returning true marks the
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

        // Runs the same fresh search as the editor action, from a tap on the search icon.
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
        // The bar has not been laid out yet here, so getHeight() returns 0; the posted runnable
        // below repeats this call once the real height is known.
        refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));

        postsRecycler = (RecyclerView) findViewById(R.id.rv_posts);
        // With no item animator and no extra cached views, rows that are added or changed are
        // shown without animation.
        postsRecycler.setItemAnimator(null);
        postsRecycler.setItemViewCacheSize(0);
        postsRecycler.setHasFixedSize(true);

        // Posting to the app bar runs this after its layout, so getHeight() is the real bar
        // height. The top padding puts the first row below the bar, and clipToPadding false lets
        // rows scroll under it. The adapter is attached only here, and loadPosts' callbacks call
        // getAdapter(), so they rely on this runnable having run first.
        appBar.post(new Runnable() {
            @Override
            public void run() {

                postsRecycler.setClipToPadding(false);
                postsRecycler.setPadding(0, appBar.getHeight(), 0, NasimHelper.dpToPx(50));

                // Two vertical columns; each row's height is set in the holder constructor from
                // the screen width.
                postsRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                postsRecycler.setAdapter(new ImagePostAdapter());
                refreshLayout.setProgressViewOffset(true, appBar.getHeight(), NasimHelper.dpToPx(150));
            }
        });

        postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = scrollOffset + dy;

                if (dy > 0) {//Scrolling down
                    // The bar hides only once the total scroll passes one bar height. With a 168px
                    // bar, down deltas of 100 and 80 bring scrollOffset to 180, and the bar slides
                    // up by 168.
                    if (!headerHidden && (scrollOffset > appBar.getHeight())) {
                        headerHidden = true;
                        headerShown = false;
                        // Cancelling first stops a running show animation, so two animations never
                        // set translationY against each other.
                        appBar.animate().cancel();
                        appBar.animate().translationY(-appBar.getHeight()).setStartDelay(0).start();
                    }

                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    // Passing null makes the layout manager allocate the array, which holds one
                    // entry per span; only the first column's last visible position is checked.
                    int lastPosition = layoutManager.findLastVisibleItemPositions((int[]) null)[0];
                    // This requests the next page just before the end. With 20 posts, a last
                    // visible position of 18 or more asks for page 2.
                    if (lastPosition >= posts.size() - 2) {
                        // When offline, every qualifying scroll event shows a toast and page stays
                        // unchanged.
                        if (!NasimHelper.isNetworkAvailable(SelectArtImageActivity.this)) {
                            NasimHelper.showToast(SelectArtImageActivity.this, "خطا در اتصال به اینترنت!");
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

        // Pull-to-refresh reloads page 1 of the current query. With empty text there is nothing to
        // search, so the spinner is stopped at once.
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
     * only for the view that has focus.
     */
    private void showKeyboard() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    /**
     * Reads posts directly on every call, so the count and the rows follow whatever loadPosts last
     * put in the list.
     */
    class ImagePostAdapter extends RecyclerView.Adapter<ImagePostAdapter.ImagePostHolder> {

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public ImagePostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ImagePostHolder holder, int position) {
            bindPost(holder, position);
        }

        /**
         * Glide loads the thumbnail URL into the row's image view, cropped to fill it and faded
         * in; with() ties the request to this activity's lifecycle.
         */
        public void bindPost(ImagePostHolder holder, int position) {
            Glide.with(SelectArtImageActivity.this)
                    .load(posts.get(position).getThumbnailUrl())
                    .crossFade()
                    .centerCrop()
                    .into(holder.thumbnail);
        }

        /**
         * Inflating with the parent but not attaching gives the row its layout params, which the
         * holder constructor needs to set the height.
         */
        public ImagePostHolder createHolder(ViewGroup parent, int viewType) {
            return new ImagePostHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_select_images, parent, false));
        }

        class ImagePostHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView checkIcon;

            ImagePostHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.image_view);
                checkIcon = (TextView) view.findViewById(R.id.ic_check);

                // The check mark in the row layout is hidden on this screen.
                checkIcon.setVisibility(View.GONE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition() is read at click time, so the post matches the
                        // row's current place in the list.
                        if (NasimHelper.isPostFileExists(posts.get(getAdapterPosition()))) {
                            Intent data = new Intent();
                            data.putExtra("path", NasimHelper.getPostFilePath(posts.get(getAdapterPosition())));
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            downloadWallpaper(posts.get(getAdapterPosition()));
                        }
                    }
                });

                // In portrait each of the two columns gets a height of width/2, so a 1080px-wide
                // screen gives 540px square cells; in landscape the height is width/5, so 1920px
                // gives 384px.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // define grid view items height
                    view.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 2;
                else
                    view.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 5;
            }

        }

    }

    /**
     * Fetches one page of search results using the session token. Page 1 shows the pull-to-refresh
     * spinner and replaces posts; any other page shows the load-more wheel and appends to posts.
     * When offline it only shows a toast and sends no request.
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
            // both callbacks can touch views and posts directly. The page number is sent as a
            // string.
            apiService.searchPosts(userSession.getToken(), query, String.valueOf(pageNumber))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<PostListResponse>() {
                        @Override
                        public void accept(PostListResponse postListResponse) throws Exception {

                            if (pageNumber == 1) {
                                refreshLayout.setRefreshing(false);

                                // The list is cleared and then filtered, so a page can add fewer
                                // rows than the server returned, or none at all.
                                posts.clear();
                                for (int i = 0; i < postListResponse.getPosts().size(); i++) {
                                    if (postListResponse.getPosts().get(i).getPostType().equals("wallpaper"))
                                        posts.add(postListResponse.getPosts().get(i));
                                }
                                postsRecycler.getAdapter().notifyDataSetChanged();
                            } else {
                                loadMoreProgress.setVisibility(View.GONE);
                                loading = false;

                                // start is the old size, so the insert notice covers only the new
                                // rows. With 20 old posts and 7 new wallpapers the call is
                                // notifyItemRangeInserted(20, 7); a page with no wallpapers gives
                                // a count of 0.
                                int start = posts.size();
                                for (int i = 0; i < postListResponse.getPosts().size(); i++) {
                                    if (postListResponse.getPosts().get(i).getPostType().equals("wallpaper"))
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
                            // failed later page hides the wheel and clears loading so the next
                            // scroll can try again.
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

    /**
     * Shows the progress dialog, then downloads the post's wallpaper URL into the app folder from
     * getOrCreateAppDir. The file is named with getPostFileId of the post ID plus the URL's
     * extension.
     */
    protected void downloadWallpaper(PostModel post) {
        final Dialog dialog = createDownloadDialog();
        dialog.show();
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);

        ProgressListener  progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // The byte count is multiplied before dividing, so the long arithmetic keeps its
                // precision: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25 percent.
                int p = (int) ((100 * bytesRead) / contentLength);
                progressBar.setProgress(p);

                // On completion the dialog closes and returnDownloadedPath sends wallpaperFile
                // back, which ends the activity.
                if (done) {//Download is completed
                    dialog.dismiss();
                    returnDownloadedPath();
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                NasimHelper.showToast(SelectArtImageActivity.this, "دانلود انجام نشد!");
            }
        };

        // The extension is everything from the last dot, dot included, so ".../a.jpg" gives
        // ".jpg". With no dot, lastIndexOf returns -1 and substring throws.
        String extension = post.getWallpaperUrl().substring(post.getWallpaperUrl().lastIndexOf("."));
        String url = post.getWallpaperUrl();
        // A fresh client is bound to this dialog's listener, and the field keeps it so the
        // dialog's cancel button can stop it.
        downloader = new ApiClient(progressListener);
        // wallpaperFile must be set before the download starts, because both returnDownloadedPath
        // and the cancel button read it.
        wallpaperFile = new File(NasimHelper.getOrCreateAppDir("/Nasim/Nasim Wallpaper/"),
                NasimHelper.getPostFileId(post.getPostID()) + extension);

        downloader.download(url, wallpaperFile);
    }

    /**
     * The result has the same shape as in the already-downloaded case: a "path" extra with
     * RESULT_OK, then finish.
     */
    protected void returnDownloadedPath() {
        Intent data = new Intent();
        data.putExtra("path", wallpaperFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The dialog cannot be closed by back or an outside touch, so before the download ends its
     * cancel button is the only way out.
     */
    public Dialog createDownloadDialog() {
        final Dialog dialog = new Dialog(SelectArtImageActivity.this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_downloading);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the download first, then removes the partial file. If the delete fails,
                // the error is printed and the dialog still closes.
                downloader.cancel();
                try {
                    wallpaperFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        return dialog;
    }

}
