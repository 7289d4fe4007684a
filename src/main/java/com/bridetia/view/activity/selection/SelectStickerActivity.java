/*
 * Shows sticker packs fetched from the server and returns the chosen sticker as a local file path.
 * loadStickers fills the shared stickerGroups list, each inner list holding one pack's sticker
 * names, and GroupAdapter renders each pack as a panel with its own StickerAdapter. Picking a
 * sticker either reuses a copy already in the app's temp folder or downloads it there behind a
 * progress dialog. Either way, finishWithResult then returns downloadedFile's path under the
 * "path" extra.
 */
package com.bridetia.view.activity.selection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.client.ApiClient;
import com.bridetia.api.client.ProgressListener;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.feed.StickerPanelView;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class SelectStickerActivity extends BaseActivity {

    /**
     * Filled by the application's injector at the start of onCreate, before any use.
     */
    @Inject
    UserSession userSession;

    @Inject
    ApiService stickerApi;

    /**
     * Target file of the pick, set to the cached copy or to the download destination before
     * finishWithResult reads it.
     */
    private File downloadedFile;
    /**
     * Kept as a field so the dialog's cancel button can stop the running download.
     */
    ApiClient downloader;

    RecyclerView stickerList;
    SwipeRefreshLayout refreshLayout;
    /**
     * One entry per pack; GroupAdapter holds this same list object, so refilling it in place and
     * notifying updates the screen.
     */
    ArrayList<ArrayList<String>> stickerGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getAppComponent().inject(this);
        setContentView(R.layout.activity_select_sticker);
        trackScreen("SelectStickerActivity");
        stickerList = (RecyclerView) findViewById(R.id.rv_stickers);
        stickerList.setLayoutManager(new LinearLayoutManager(this));
        stickerList.setAdapter(new GroupAdapter(stickerGroups));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColorBlue));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStickers();
            }
        });
        // Starts the first load; pulling down reloads.
        loadStickers();
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadStickers() {
        // Without a network, shows the no-connection view and stops the spinner instead of making
        // a request.
        if (!NasimHelper.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_connection).setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            // The request runs on the io scheduler and results arrive on the main thread, where
            // the list is replaced and the adapter notified; on any error only the spinner stops
            // and the packs already shown stay.
            stickerApi.getStickers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<ArrayList<String>>>() {
                @Override
                public void accept(ArrayList<ArrayList<String>> response) throws Exception {
                    stickerGroups.clear();
                    stickerGroups.addAll(response);
                    stickerList.getAdapter().notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable i) throws Exception {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter {
        /**
         * Same object as stickerGroups, so getItemCount and bindGroup read the same data.
         */
        ArrayList<ArrayList<String>> groups;

        public GroupAdapter(ArrayList<ArrayList<String>> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            return stickerGroups.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGroupHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroup((GroupViewHolder) holder, position);
        }

        public void bindGroup(GroupViewHolder holder, int i) {
            StickerPanelView stickerPanel = (StickerPanelView) holder.itemView;
            // Shows the pack's sticker count followed by a fixed label, and gives the panel a new
            // StickerAdapter over that pack's names on every bind.
            stickerPanel.getCountTx().setText(groups.get(i).size() + " برچسب");
            stickerPanel.getStickersList().setAdapter(new StickerAdapter(groups.get(i)));
        }

        public GroupViewHolder createGroupHolder(ViewGroup parent, int viewTYpe) {
            return new GroupViewHolder(new StickerPanelView(SelectStickerActivity.this));
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            public GroupViewHolder(StickerPanelView itemView) {
                super(itemView);
            }
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter {
        ArrayList<String> stickerNames;

        public StickerAdapter(ArrayList<String> stickerNames) {
            this.stickerNames = stickerNames;
        }

        @Override
        public int getItemCount() {
            return stickerNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStickerView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStickerView((StickerAdapter.StickerViewHolder) holder, position);
        }

        public void bindStickerView(StickerViewHolder holder, int position) {
            // Loads the sticker image through Glide, showing a gray circle placeholder until it
            // arrives.
            Glide.with(SelectStickerActivity.this).load(ApiModule.url("https://cdn.example/android/stickers/" + stickerNames.get(position))).placeholder(R.drawable.circle_gray).fitCenter().into(holder.imageView);
        }

        public StickerViewHolder createStickerView(ViewGroup parent, int viewType) {
            FrameLayout frameLayout = new FrameLayout(SelectStickerActivity.this);
            return new StickerViewHolder(frameLayout);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            /**
             * Each sticker is a 90 dp square image with 8 dp padding inside a plain FrameLayout.
             */
            ImageView imageView = new ImageView(SelectStickerActivity.this);

            public StickerViewHolder(FrameLayout itemView) {
                super(itemView);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(NasimHelper.dpToPx(90), NasimHelper.dpToPx(90));
                imageView.setLayoutParams(imageParams);
                imageView.setPadding(NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8));
                itemView.addView(imageView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cached copy is named by the part of the sticker name from its last
                        // slash on, e.g. packs/a.png maps to a.png in the temp folder.
                        if (isCached(stickerNames.get(getAdapterPosition()))) {
                            downloadedFile = new File(NasimHelper.getOrCreateAppDir("/AppData/.temp/"), stickerNames.get(getAdapterPosition()).substring(stickerNames.get(getAdapterPosition()).lastIndexOf("/")));
                            finishWithResult();
                        } else
                            // the result is returned once the download completes
                            downloadSticker(ApiModule.url("https://cdn.example/android/stickers/" + stickerNames.get(getAdapterPosition())));
                    }
                });
            }
        }
    }

    /**
     * True when a file with the sticker's last path segment already exists in the temp folder, so
     * it can be returned without downloading.
     */
    private boolean isCached(String sticker) {
        return new File(NasimHelper.getOrCreateAppDir("/AppData/.temp/"), sticker.substring(sticker.lastIndexOf("/"))).exists();
    }

    /**
     * Shows a non-cancelable dialog and downloads itemURL into the temp folder under its last path
     * segment; downloadedFile is set before the download starts, so finishWithResult has the
     * destination when the listener reports completion.
     */
    protected void downloadSticker(String itemURL) {
        final Dialog dialog = createDownloadDialog();
        dialog.show();
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.download_progress);
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Percent of bytes read, e.g. 512 of 2048 bytes gives 25.
                int percent = (int) (bytesRead * 100 / contentLength);
                progressBar.setProgress(percent);
                if (done) {
                    dialog.dismiss();
                    finishWithResult();
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                NasimHelper.showToast(SelectStickerActivity.this, "دانلود انجام نشد!");
            }
        };
        downloader = new ApiClient(progressListener);
        downloadedFile = new File(NasimHelper.getOrCreateAppDir("/AppData/.temp/"), itemURL.substring(itemURL.lastIndexOf("/")));
        downloader.download(itemURL, downloadedFile);
    }

    /**
     * Returns downloadedFile's absolute path with RESULT_OK and closes; both callers set
     * downloadedFile first.
     */
    protected void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("path", downloadedFile.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    public Dialog createDownloadDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_downloading);
        // Back presses cannot dismiss it; only the cancel button or a finished or failed download
        // closes it.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the transfer and deletes the partial file before closing the dialog; an
                // exception from the delete is only printed.
                downloader.cancel();
                try {
                    downloadedFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
        return dialog;
    }
}
