/*
 * Shows the stored wallpapers with a red remove button on each image. A tap on the button deletes
 * the model, drops it from the list and animates the row away. Once the list becomes empty, a
 * local "update_fragment" broadcast tells listeners inside the app. The shared item layout's check
 * view is repurposed as that button.
 */
package com.bridetia.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.db.SelectedWallpapersModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperRemoveAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list. Removals here change that same list,
     * so the caller's copy shrinks with the grid.
     */
    private List<SelectedWallpapersModel> wallpapers = new ArrayList<>();
    /**
     * Used for screen metrics, drawables, Glide and the local broadcast manager, so any Context
     * works here, not just an activity.
     */
    private Context context;

    public WallpaperRemoveAdapter(Context context, List<SelectedWallpapersModel> wallpapers) {

        this.wallpapers = wallpapers;
        this.context = context;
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
        bindWallpaper((RemoveHolder) holder, position);
    }

    public void bindWallpaper(RemoveHolder holder, int position) {
        Glide.with(context).load(new File(wallpapers.get(position).getWallpaperPath()))
                .crossFade()
                .centerCrop()
                .into(holder.image);
    }

    public RemoveHolder createHolder(ViewGroup parent, int viewType) {
        return new RemoveHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_select_images, parent, false));
    }

    class RemoveHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView removeButton;

        RemoveHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_view);
            removeButton = (TextView) view.findViewById(R.id.ic_check);
            // Alpha and scale are set to 1 because the shared layout's check view is otherwise
            // driven to hidden or shown by the multi-select adapter. Here the button must always
            // be visible.
            removeButton.setText("{md-clear}");
            removeButton.setScaleX(1f);
            removeButton.setScaleY(1f);
            removeButton.setAlpha(1f);
            removeButton.setBackground(context.getResources().getDrawable(R.drawable.circle_remove_red));

            // Same sizing as the other grids: a third of the screen width in portrait and a fifth
            // otherwise.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                view.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels / 3;
            } else {
                view.getLayoutParams().height = context.getResources().getDisplayMetrics().widthPixels / 5;
            }

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is: delete the stored model, remove it from the list, then notify
                    // RecyclerView so the row animates out.
                    wallpapers.get(getAdapterPosition()).delete();
                    wallpapers.remove(getAdapterPosition());
                    WallpaperRemoveAdapter.this.notifyItemRemoved(getAdapterPosition());

                    // The broadcast fires only when the last wallpaper is removed. Removing three
                    // of five sends nothing, while removing the final one sends a single
                    // "update_fragment" within the app's process.
                    if (wallpapers.size() == 0) {
                        Intent intent = new Intent("update_fragment");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            });
        }
    }

}
