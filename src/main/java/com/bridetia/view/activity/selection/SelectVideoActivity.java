/*
 * Lists every readable, non-hidden .mkv or .mp4 video under external storage and shows them in a
 * grid, where one can be picked as a wallpaper. onCreate builds the grid and the refresh spinner
 * and starts a LoadVideosTask; each pull-to-refresh starts another one. The task walks the storage
 * tree in the background into videoList and sorts it with the largest file first. Back on the UI
 * thread it hands that list to a new WallpaperPickerAdapter and shows or hides the empty-state
 * view. videoList is the state that the scan and the display step share.
 */
package com.bridetia.view.activity.selection;

import android.content.res.Configuration;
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
import java.util.Collections;
import java.util.Comparator;

/**
 * Select Wallpaper :
 * <p/>
 * This select Wallpaper Activity provides way to select a video file from
 * external storage as Wallpaper.
 */
public class SelectVideoActivity extends BaseActivity {


    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the models from the current scan; LoadVideosTask replaces it with a new list before
     * each scan, and scanForVideos appends to whichever list is current.
     */
    ArrayList<SelectedWallpapersModel> videoList = new ArrayList<>();




    /**
     * Depth-first walk that appends one model to videoList for each matching file; it never clears
     * the list, so a caller must reset videoList first or entries repeat.
     */
    public void scanForVideos(File directory) {


        // Returns without adding anything for null, missing or non-directory arguments, and for
        // directories whose listing comes back null; the listing is read again for the loop.
        if (directory != null && directory.exists() &&
                directory.isDirectory() && directory.listFiles() != null) {
            for (File f : directory.listFiles()) {
                // Hidden entries are skipped, and so is everything beneath a hidden directory.
                if (!f.isHidden()) {
                    if (f.isDirectory()) {
                        scanForVideos(f);
                    } else {
                        // Extensions must match exactly in one of these two cases: clip.mp4 and
                        // clip.MP4 pass, while clip.Mp4 and clip.webm do not.
                        if (f.exists()
                                && f.canRead()
                                && (f.getAbsolutePath().endsWith(".mkv") ||
                                f.getAbsolutePath().endsWith(".MKV") ||
                                f.getAbsolutePath().endsWith(".mp4") ||
                                f.getAbsolutePath().endsWith(".MP4"))) {
                            // Each model is built from a Parcel taken from the pool, and only its
                            // wallpaper path is set.
                            SelectedWallpapersModel m = new SelectedWallpapersModel(Parcel.obtain());
                            m.setWallpaperPath(f.getAbsolutePath());
                            videoList.add(m);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_gif);



        recyclerView = (RecyclerView) findViewById(R.id.rv_gifs);
        // Three columns in portrait and five in landscape, chosen once each time the activity is
        // created.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 3));
        } else {
            recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 5));
        }
        recyclerView.setItemViewCacheSize(0);



        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColorBlue));
        // The spinner shows from the start and is turned off only by showVideos, once a scan has
        // finished.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new full scan; the grid changes only when that task's
                // onPostExecute runs.
                new SelectVideoActivity.LoadVideosTask().execute();
            }
        });

        new SelectVideoActivity.LoadVideosTask().execute();

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }



    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadVideos(Void... params) {

            videoList = new ArrayList<>(); // filled here; the adapter shown reads the last scan's list until the UI thread hands it this one
            scanForVideos(Environment.getExternalStorageDirectory().getAbsoluteFile());

            //adding Sorting
            if (videoList != null && videoList.size() > 1) {
                // Sorts by descending file length. For files of 5 MB and 2 MB, compareBySize
                // returns -1, so the 5 MB file comes first. Equal sizes return 0 and keep their
                // scan order, because Collections.sort is stable.
                Collections.sort(videoList, new Comparator<SelectedWallpapersModel>() {
                    public int compareBySize(SelectedWallpapersModel m1, SelectedWallpapersModel m2) {
                        // File lengths are read from disk again on every comparison; a path that
                        // no longer exists reports length 0 and sorts last.
                        if (new File(m1.getWallpaperPath()).length() > new File(m2.getWallpaperPath()).length()) {
                            return -1;
                        } else if (new File(m1.getWallpaperPath()).length() < new File(m2.getWallpaperPath()).length()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                    @Override
                    public int compare(SelectedWallpapersModel o1, SelectedWallpapersModel o2) {
                        return compareBySize(o1, o2);
                    }
                });
            }


            return null;

        }

        /**
         * Reached through onPostExecute, so it runs on the UI thread and may touch views; each
         * scan gets a new adapter instead of updating the old one.
         */
        protected void showVideos(Void aVoid) {
            super.onPostExecute(aVoid);

            recyclerView.setAdapter(new WallpaperPickerAdapter(SelectVideoActivity.this, videoList));
            // The no_media view is shown only when the scan found zero videos.
            if (videoList.size() > 0) {
                findViewById(R.id.no_media).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_media).setVisibility(View.VISIBLE);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showVideos(aVoid);
        }
    }
}
