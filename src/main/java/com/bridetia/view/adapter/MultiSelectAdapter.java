/*
 * Shows a grid of wallpaper images loaded from file paths and lets the user pick them. In
 * single-select mode a tap hands the tapped path back to the calling activity and closes it.
 * Otherwise each tap toggles the model's selected flag, animates its check icon, and updates a
 * running count shown in a counter view the caller supplies. Binding reads the selected flag, so
 * recycled rows show the right icon state. The count lives only in the adapter and changes only
 * through taps.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.db.SelectedWallpapersModel;

import java.io.File;
import java.util.ArrayList;

public class MultiSelectAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this empty list with the caller's list. Selection flags are written
     * onto those same model objects, so the caller can read them afterwards.
     */
    private ArrayList<SelectedWallpapersModel> wallpapers = new ArrayList<>();
    private Activity activity;
    /**
     * Starts at zero and is changed only by the click handler: plus one per select tap, minus one
     * per deselect tap.
     */
    private int selectedCount = 0;
    private View counterContainer;
    private TextView counterText;
    private boolean singleSelectMode;

    public MultiSelectAdapter(Activity activity, ArrayList<SelectedWallpapersModel> wallpapers, View counterContainer, TextView counterText, boolean singleSelectMode) {
        this.wallpapers = wallpapers;
        this.activity = activity;
        this.counterContainer = counterContainer;
        this.counterText = counterText;
        this.singleSelectMode = singleSelectMode;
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
        bindWallpaper((SelectableImageHolder) holder, position);
    }

    public void bindWallpaper(SelectableImageHolder holder, int position) {
        // Every bind starts a new Glide load for this position's file. A recycled row therefore
        // gets its image replaced by the new item's.
        Glide.with(activity).load(new File(wallpapers.get(position).getWallpaperPath())).crossFade().centerCrop().into(holder.image);

        // The icon state is set at once here instead of animated, because a recycled view can
        // still carry the previous item's alpha and scale.
        if (wallpapers.get(position).isSelected()) {
            holder.checkIcon.setAlpha(1f);
            holder.checkIcon.setScaleX(1f);
            holder.checkIcon.setScaleY(1f);

        } else {
            holder.checkIcon.setAlpha(0f);
            holder.checkIcon.setScaleX(0f);
            holder.checkIcon.setScaleY(0f);
        }


    }

    public SelectableImageHolder createHolder(ViewGroup parent, int viewType) {
        return new SelectableImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_select_images, parent, false));
    }

    class SelectableImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View checkIcon;

        SelectableImageHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_view);
            checkIcon = view.findViewById(R.id.ic_check);

            // Row height is a third of the screen width in portrait and a fifth in other
            // orientations. For example, a 1080 px wide portrait screen gives 360 px rows.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                view.getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels / 3;
            } else {
                view.getLayoutParams().height = activity.getResources().getDisplayMetrics().widthPixels / 5;

            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The path goes back under the "path" extra with RESULT_OK, and finishing the
                    // activity ends the picker.
                    if(singleSelectMode){
                        Intent intent = new Intent();
                        intent.putExtra("path", wallpapers.get(getAdapterPosition()).getWallpaperPath());

                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();

                    }else{
                        if (wallpapers.get(getAdapterPosition()).isSelected()) {

                            wallpapers.get(getAdapterPosition()).setSelected(false);
                            // Cancelling first means a quick second tap starts from the icon's
                            // current state instead of competing with the earlier animation.
                            checkIcon.animate().cancel();
                            checkIcon.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(100).start();
                            selectedCount--;
                            // Select two items and the counter reads "2". Deselect one and it
                            // reads "1". Deselect the last one and the text is cleared and the
                            // counter container hidden, until the next select shows it again.
                            if (selectedCount == 0) {
                                counterText.setText("");
                                counterContainer.setVisibility(View.GONE);
                            } else {
                                counterText.setText("" + selectedCount);
                            }

                        } else {

                            wallpapers.get(getAdapterPosition()).setSelected(true);
                            checkIcon.animate().cancel();
                            checkIcon.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(100).start();
                            selectedCount++;
                            counterText.setText("" + selectedCount);
                            counterContainer.setVisibility(View.VISIBLE);

                        }
                    }


                }
            });
        }
    }

}
