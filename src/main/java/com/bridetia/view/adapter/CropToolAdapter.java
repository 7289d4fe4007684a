/*
 * Offers six fixed rotate and crop tools for a CropImageView as list items. Each item shows an
 * icon token and a title taken from two parallel arrays at its position, and tapping it applies
 * that tool to the crop view.
 */
package com.bridetia.view.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.bridetia.view.feed.CropToolView;

public class CropToolAdapter extends RecyclerView.Adapter {


    private Activity activity;
    private CropImageView cropView;
    /**
     * Index i here, the title at index i and switch case i in the click listener all name the same
     * tool, so change them together with getItemCount.
     */
    private String[] iconLabels = {"{md-rotate-left}","{md-rotate-90-degrees-ccw}","{md-rotate-right}","{md-crop-landscape}","{md-crop-portrait}","{md-crop-free}"};
    private String[] titles = {" چرخش به\u200cچپ"," چرخش 180", " چرخش به\u200cراست","برش افقی", "برش عمودی","برش آزاد"};

    public CropToolAdapter(Activity activity, CropImageView cropView) {
        this.activity = activity;
        this.cropView = cropView;
    }

    @Override
    public int getItemCount() {
        // Matches the arrays' length; a larger count would index past them in bindHolder.
        return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((CropToolHolder) viewHolder, i);
    }


    /**
     * Uses the bind position directly to index both arrays.
     */
    public void bindHolder(CropToolHolder holder, int position) {
        holder.toolView.getIcon().setText(iconLabels[position]);
        holder.toolView.getText().setText(titles[position]);
    }

    public CropToolHolder createHolder(ViewGroup parent, int type){
        return new CropToolHolder(new CropToolView(parent.getContext()));
    }




    public class CropToolHolder extends RecyclerView.ViewHolder {
        CropToolView toolView;

        CropToolHolder(CropToolView itemView) {
            super(itemView);

            toolView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions 0 to 2 rotate by -90, 180 and 90 degrees, 3 and 4 lock the crop
                    // box to 16:9 and 3:5, and 5 unlocks it. A rotation leaves the current aspect
                    // setting in place.
                    switch (getAdapterPosition()) {
                        case 0:
                            cropView.rotateImage(-90);
                            break;
                        case 1:
                            cropView.rotateImage(180);
                            break;
                        case 2:
                            cropView.rotateImage(90);
                            break;
                        case 3:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(16, 9);
                            break;
                        case 4:
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(3, 5);
                            break;
                        case 5:
                            cropView.setFixedAspectRatio(false);
                    }
                }
            });

        }
    }
}
