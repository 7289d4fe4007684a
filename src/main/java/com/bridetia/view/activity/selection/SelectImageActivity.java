/*
 * Lets the user pick one or more photos from external storage. ScanImageTask walks storage in the
 * background with collectImages and sorts the results newest first. Back on the UI thread it puts
 * them into images and refreshes the MultiSelectAdapter. The adapter also gets the confirm button,
 * the counter view and a singleMode flag from the launching intent. Confirm saves each selected
 * model and returns the selected ones as a parcelable list under "selected_wallpapers" with
 * RESULT_OK.
 */
package com.bridetia.view.activity.selection;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.db.SelectedWallpapersModel;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.adapter.MultiSelectAdapter;
import com.bridetia.view.customView.RtlGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectImageActivity extends BaseActivity {


    RecyclerView imageGrid;
    SwipeRefreshLayout refreshLayout;
    TextView counterView;
    View confirmButton;
    ArrayList<SelectedWallpapersModel> images = new ArrayList<>();

    /**
     * Builds and returns a new list instead of touching images, so it can run off the UI thread.
     * Results from subfolders are appended depth-first in listFiles order. Extensions match only
     * in all-lower or all-upper case, so "a.Jpg" is skipped.
     */
    public ArrayList<SelectedWallpapersModel> collectImages(File root) {
        ArrayList<SelectedWallpapersModel> imageList = new ArrayList<>();
        if (root != null && root.exists() && root.isDirectory() && root.listFiles() != null) {
            for (File child : root.listFiles()) {
                if (!child.isHidden()) {

                    if (child.isDirectory()) {
                        // Folders holding a .nomedia marker are not scanned
                        boolean hasIgnore = false;
                        // Only the folder's direct children are checked. A folder holding a file
                        // ending in .nomedia is skipped together with everything below it.
                        File[] grandChildren = child.listFiles();
                        if (grandChildren != null)
                            for (File childIgnore : grandChildren)
                                if (childIgnore.getAbsolutePath().endsWith(".nomedia") || childIgnore.getAbsolutePath().endsWith(".NOMEDIA"))
                                    hasIgnore = true;
                        if (!hasIgnore)
                            imageList.addAll(collectImages(child));
                    } else if ((child.exists() && child.canRead() && child.getAbsolutePath().endsWith(".png")) || child.getAbsolutePath().endsWith(".PNG")
                            || child.getAbsolutePath().endsWith(".jpg") || child.getAbsolutePath().endsWith(".JPG")
                            || child.getAbsolutePath().endsWith(".jpeg") || child.getAbsolutePath().endsWith(".JPEG")) {
                        SelectedWallpapersModel wallpaper = new SelectedWallpapersModel(Parcel.obtain());
                        wallpaper.setWallpaperPath(child.getAbsolutePath());
                        imageList.add(wallpaper);
                    }

                }
            }
        }
        return imageList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_image);
        counterView = (TextView) findViewById(R.id.tx_counter);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is read from each model's isSelected flag, in grid order. Each
                // selected model is saved before the list is returned to the caller.
                ArrayList<SelectedWallpapersModel> latestSelectedWalls = new ArrayList<>();
                for (SelectedWallpapersModel current : images)
                    if (current.isSelected()) {
                        latestSelectedWalls.add(current);
                        current.save();
                    }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selected_wallpapers", latestSelectedWalls);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        imageGrid = (RecyclerView) findViewById(R.id.rv_wallpapers);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            imageGrid.setLayoutManager(new RtlGridLayoutManager(this, 3));
        else
            imageGrid.setLayoutManager(new RtlGridLayoutManager(this, 5));

        // The launching intent must carry extras; singleMode defaults to false when they lack it.
        imageGrid.setAdapter(new MultiSelectAdapter(this, images, confirmButton, counterView,getIntent().getExtras().getBoolean("singleMode", false)));
        imageGrid.setItemViewCacheSize(0);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColorBlue));
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ScanImageTask().execute();
            }
        });
        new ScanImageTask().execute();
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private class ScanImageTask extends AsyncTask<Void, Void, Void> {

        ArrayList<SelectedWallpapersModel> found; // filled in the background, handed to the adapter's list on the UI thread

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each run replaces found with a fresh result, which onPostExecute then copies into
            // images.
            found = collectImages(Environment.getExternalStorageDirectory().getAbsoluteFile());
            // Newest files first
            if (found != null && found.size() > 1)
                Collections.sort(found, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLastModified((SelectedWallpapersModel) o1, (SelectedWallpapersModel) o2);
                    }

                    public int compareByLastModified(SelectedWallpapersModel o1, SelectedWallpapersModel o2) {
                        if (new File(o1.getWallpaperPath()).lastModified() > new File(o2.getWallpaperPath()).lastModified())
                            return -1;
                        else if (new File(o1.getWallpaperPath()).lastModified() < new File(o2.getWallpaperPath()).lastModified())
                            return 1;
                        else
                            return 0;
                    }
                });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The same list object the adapter holds is refilled on the UI thread, so
            // notifyDataSetChanged shows the new contents.
            images.clear();
            images.addAll(found);
            imageGrid.getAdapter().notifyDataSetChanged();
            if (images.size() > 0) {
                findViewById(R.id.no_media).setVisibility(View.GONE);
            } else
                findViewById(R.id.no_media).setVisibility(View.VISIBLE);

            // The spinner stops whether or not any image was found.
            refreshLayout.setRefreshing(false);
        }
    }
}
