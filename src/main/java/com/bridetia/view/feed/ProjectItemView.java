/*
 * Builds a clickable card for one project: a FrameLayout with a rounded white background and the
 * platform's selectable drawable as its foreground. The card wraps a single horizontal row holding
 * a delete icon, the project name and a 120x100dp preview image. The constructor runs buildLayout
 * once. The getters hand out the three children so callers can fill in the name and image and
 * attach the delete action.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppTextView;

public class ProjectItemView extends FrameLayout {
    private IconTextView delete;
    private AppTextView projectName;
    private ImageView projectPreview;

    public ProjectItemView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        setClickable(true);
        NasimHelper.setRoundedWhiteBackground(this);

        int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Negative side margins let the card reach 2dp past its parent on each side, while 2dp
        // above and 4dp below space out consecutive cards.
        layoutParams.setMargins(NasimHelper.dpToPx(-2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(-2), NasimHelper.dpToPx(4));
        setLayoutParams(layoutParams);

        // Index 0, the platform's selectableItemBackground, is read twice: once for the card's
        // foreground and once for the delete icon's background. Only after both reads is the array
        // recycled.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless});
        setForeground(attributes.getDrawable(0));

        LinearLayout view = new LinearLayout(context);
        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setOrientation(LinearLayout.HORIZONTAL);
        // Right gravity packs the children toward the row's right edge. The delete icon is added
        // first, so it sits leftmost in a left-to-right layout.
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        view.setLayoutParams(linearLayoutParams);
        addView(view);

        delete = new IconTextView(context);
        delete.setText("{mdi-delete}");
        delete.setBackground(attributes.getDrawable(0));
        delete.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams deleteLayoutParams = new LinearLayout.LayoutParams(NasimHelper.dpToPx(40), NasimHelper.dpToPx(40));
        deleteLayoutParams.setMargins(NasimHelper.dpToPx(4), NasimHelper.dpToPx(0), NasimHelper.dpToPx(0), NasimHelper.dpToPx(0));
        delete.setLayoutParams(deleteLayoutParams);
        delete.setTextColor(blueGray);
        delete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        delete.setClickable(true);
        view.addView(delete);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the name all the width left after the 40dp delete icon and the 120dp
        // preview. Its right-aligned text and 16dp right padding keep it just clear of the
        // preview.
        params.weight = 1;//make this text view max wide
        projectName = new AppTextView(context);
        projectName.setPadding(NasimHelper.dpToPx(2), 0, NasimHelper.dpToPx(16), 0);
        projectName.setLayoutParams(params);
        projectName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        projectName.setFontStyle(2);
        projectName.setTextColor(softBlack);
        projectName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.addView(projectName);

        projectPreview = new ImageView(context);
        // These are FrameLayout params on a LinearLayout child. LinearLayout converts them on
        // addView and keeps the 120x100dp size, and that size, the tallest in the row, sets the
        // card's height.
        LayoutParams previewLayoutParams = new LayoutParams(NasimHelper.dpToPx(120), NasimHelper.dpToPx(100));
        projectPreview.setLayoutParams(previewLayoutParams);
        projectPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(projectPreview);

        attributes.recycle();
    }

    public IconTextView getDelete() {
        return delete;
    }

    public AppTextView getProjectName() {
        return projectName;
    }

    public ImageView getProjectPreview() {
        return projectPreview;
    }
}
