/*
 * Shows wallpaper files in a grid built from the same item layout as the multi-select screen. A
 * single tap on any image returns that file's path to the calling activity and finishes it. There
 * is no selection state and no check icon handling.
 */
package com.bridetia.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.db.SelectedWallpapersModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds only the list and the activity. The activity serves as the Glide scope, the source of
 * screen metrics, and the receiver of the result.
 */
public class WallpaperPickerAdapter extends RecyclerView.Adapter {

    private ArrayList<SelectedWallpapersModel> wallpapers = new ArrayList<>();
    private Activity activity;

    public WallpaperPickerAdapter(Activity activity, ArrayList<SelectedWallpapersModel> wallpapers) {

        this.wallpapers = wallpapers;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWallpaper((ImageHolder) holder, position);
    }

    public void bindWallpaper(ImageHolder holder, int position) {
        // asBitmap makes Glide decode each file as a still bitmap, so an animated image shows a
        // single frame. There is no cross-fade, unlike the other adapters.
        Glide.with(activity).load(new File(wallpapers.get(position).getWallpaperPath()))
                .asBitmap()
                .centerCrop()
                .into(holder.image);
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_select_images, parent, false));
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_view);

            // Row height follows the screen width: a third in portrait and a fifth otherwise. For
            // example, a 1920 px wide landscape screen gives 384 px rows.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                view.getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels / 3;
            } else {
                view.getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels / 5;
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelectedWallpaper();
                }
            });
        }

        /**
         * The path goes back under the "content" extra with RESULT_OK. The multi-select adapter
         * uses "path", so the receiving code must read the key that matches the screen it
         * launched.
         */
        private void returnSelectedWallpaper() {
            Intent intent = new Intent();
            intent.putExtra("content", wallpapers.get(getAdapterPosition()).getWallpaperPath());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

}
