/*
 * Searches external storage on a background task for GIF and MP4 files and shows them in a grid
 * through a WallpaperPickerAdapter. Each match is posted to the UI thread, appended to wallpapers
 * and announced with notifyItemInserted, so items appear while the scan is still running.
 * ScanGifTask empties the list before each scan and, when it ends, toggles the no-media view and
 * stops the refresh spinner. Pull-to-refresh starts a new scan.
 */
package com.bridetia.view.activity.selection;

import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridetia.R;
import com.bridetia.db.SelectedWallpapersModel;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.adapter.WallpaperPickerAdapter;
import com.bridetia.view.customView.RtlGridLayoutManager;

import java.io.File;
import java.util.ArrayList;

public class SelectGifActivity extends BaseActivity {

    RecyclerView gifGrid;
    SwipeRefreshLayout refreshLayout;
    ArrayList<SelectedWallpapersModel> wallpapers = new ArrayList<>();

    /**
     * Runs on the AsyncTask's background thread and walks depth-first through non-hidden folders.
     * Files whose path ends in .gif, .GIF, .mp4 or .MP4 are candidates.
     */
    public void scanDirectory(File root) {
        if (root != null && root.exists() && root.isDirectory() && root.listFiles() != null) {
            for (File child : root.listFiles()) {
                if (!child.isHidden()) {

                    if (child.isDirectory()) {
                        scanDirectory(child);
                    } else if ((child.exists() && child.canRead() && child.getAbsolutePath().endsWith(".gif")) || child.getAbsolutePath().endsWith(".GIF")
                            || child.getAbsolutePath().endsWith(".mp4") || child.getAbsolutePath().endsWith(".MP4")) {
                        // Videos longer than 90 seconds are skipped
                        if (child.getAbsolutePath().endsWith(".mp4") || child.getAbsolutePath().endsWith(".MP4")) {
                            try {
                                // Duration comes back as milliseconds, so 90000 means 90 seconds.
                                // A clip reporting 120000 hits continue and is not added.
                                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                metaRetriever.setDataSource(child.getAbsolutePath());
                                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                int dur = Integer.parseInt(duration);
                                if (dur > 90000)
                                    continue;
                            } catch (Exception ex) {
                                // If the metadata read fails, for example when parseInt gets a
                                // null duration, MediaPlayer is tried instead. If that fails too,
                                // the file is still added.
                                ex.printStackTrace();
                                try {
                                    final MediaPlayer mp = MediaPlayer.create(this, Uri.parse(child.getAbsolutePath().toString()));
                                    int duration = mp.getDuration();
                                    if (duration > 90000)
                                        continue;
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();

                                }
                            }
                        }

                        SelectedWallpapersModel wallpaper = new SelectedWallpapersModel(Parcel.obtain());
                        wallpaper.setWallpaperPath(child.getAbsolutePath());

                        // Each match posts its own Runnable. The first one to run already stops
                        // the spinner.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wallpapers.add(wallpaper); // the adapter's list changes on the UI thread only
                                gifGrid.getAdapter().notifyItemInserted(wallpapers.size() - 1);
                                refreshLayout.setRefreshing(false);
                            }
                        });

                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_gif);

        gifGrid = (RecyclerView) findViewById(R.id.rv_gifs);
        // Three columns in portrait, five in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            gifGrid.setLayoutManager(new RtlGridLayoutManager(this, 3));
        else
            gifGrid.setLayoutManager(new RtlGridLayoutManager(this, 5));

        gifGrid.setAdapter(new WallpaperPickerAdapter(this, wallpapers));
        gifGrid.setItemViewCacheSize(0);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColorBlue));
        // The spinner shows until the first item arrives or the scan finishes.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh runs a new task, whose onPreExecute empties the grid before scanning
                // again.
                new ScanGifTask().execute();
            }
        });
        new ScanGifTask().execute();
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private class ScanGifTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the list here, before doInBackground, makes sure results from an earlier
            // scan are gone before new items are posted.
            wallpapers.clear(); // on the UI thread, before the items this scan finds
            gifGrid.getAdapter().notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            scanDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The no-media view is shown only when no file was added to the grid.
            if (wallpapers.size() > 0)
                findViewById(R.id.no_media).setVisibility(View.GONE);
            else
                findViewById(R.id.no_media).setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false); // also when the scan found nothing
            super.onPostExecute(aVoid);
        }
    }
}
