/*
 * Builds in code one tappable notification row with an avatar on the right. To its left is a
 * column holding a line of date, description and user name, and below that a blue preview line.
 * buildLayout runs once from the constructor and stores the five content views in fields, and
 * callers fill them through the getters. The description and preview are plain AppTextViews, so no
 * link detection runs on them. A divider child of the frame is drawn along the bottom edge.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppTextView;

public class MentionNotificationView extends FrameLayout {
    private AppTextView          date;
    private AppTextView          description;
    private AppTextView          userName;
    private AppTextView          mentionPreview;
    private ImageView            userAvatar;

    public MentionNotificationView(final Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(final Context context) {
        // Clickable so the selectableItemBackground foreground drawn over the row can show a
        // pressed state.
        this.setClickable(true);
        final int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        final int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        final int baseBlue = ContextCompat.getColor(context, R.color.baseColorBlue);
        final int clouds = ContextCompat.getColor(context, R.color.clouds);

        LinearLayout.LayoutParams descParam;
        FrameLayout.LayoutParams params;

        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Index 0 is used as the foreground. The array is recycled at the end of buildLayout.
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless });
        this.setForeground(typedArray.getDrawable(0));

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(NasimHelper.dpToPx(16), NasimHelper.dpToPx(10), NasimHelper.dpToPx(16), NasimHelper.dpToPx(12));
        LinearLayout mainLayout = new LinearLayout(context);
        // Horizontal, unlike the other notification rows: the text column is added first and the
        // avatar second, so the avatar ends up at the far right.
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mainLayout.setLayoutParams(params);
        this.addView(mainLayout);

        descParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8dp top and bottom margin keeps the text column clear of the row edges beside the
        // taller 55dp avatar.
        descParam.setMargins(0, NasimHelper.dpToPx(8), 0, NasimHelper.dpToPx(8));
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setLayoutParams(descParam);
        headerLayout.setPadding(NasimHelper.dpToPx(2), 0, NasimHelper.dpToPx(8), 0);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mainLayout.addView(headerLayout);

        userAvatar = new ImageView(context);
        FrameLayout.LayoutParams paramsUserAv = new FrameLayout.LayoutParams(NasimHelper.dpToPx(55), NasimHelper.dpToPx(55));
        userAvatar.setLayoutParams(paramsUserAv);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainLayout.addView(userAvatar);

        // This one params object is set on descriptionLayout, description and mentionPreview. A
        // change to it through any of those views applies to all three.
        descParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout descriptionLayout = new LinearLayout(context);
        descriptionLayout.setLayoutParams(descParam);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        headerLayout.addView(descriptionLayout);

        // The date is the first child of the description line, so it sits leftmost, before the
        // description and the name.
        date = new AppTextView(context);
        date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        date.setPadding(NasimHelper.dpToPx(4), 0, NasimHelper.dpToPx(4), 0);
        date.setFontStyle(3);
        date.setTextColor(blueGray);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        descriptionLayout.addView(date);

        // Created with no text and no auto-link setup, so the caller must supply the whole
        // description.
        description = new AppTextView(context);
        description.setLayoutParams(descParam);
        description.setPadding(0, 0, NasimHelper.dpToPx(2), 0);
        description.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        description.setTextColor(softBlack);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        description.setFontStyle(1);
        descriptionLayout.addView(description);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        userName = new AppTextView(context);
        // Added last in the line, so the name sits at the right end, next to the avatar.
        userName.setLayoutParams(layoutParams);
        userName.setGravity(Gravity.CENTER);
        userName.setFontStyle(2);
        userName.setTextColor(softBlack);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descriptionLayout.addView(userName);

        // Second child of the vertical text column, so it sits under the date, description and
        // name line. It is shown in baseBlue at 12dp to set it apart.
        mentionPreview = new AppTextView(context);
        mentionPreview.setPadding(0, NasimHelper.dpToPx(2), 0, 0);
        mentionPreview.setLayoutParams(descParam);
        mentionPreview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mentionPreview.setTextColor(baseBlue);
        mentionPreview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mentionPreview.setFontStyle(1);
        headerLayout.addView(mentionPreview);

        View divider = new View(context);
        divider.setBackgroundColor(clouds);
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, NasimHelper.dpToPx(1));
        dividerParams.gravity = Gravity.BOTTOM;
        // The 76dp right margin keeps the line out from under the 55dp avatar and its 16dp margin.
        dividerParams.setMargins(NasimHelper.dpToPx(10), 0, NasimHelper.dpToPx(76), 0);
        divider.setLayoutParams(dividerParams);
        this.addView(divider);

        // Recycled only after getDrawable(0) has been read, as the array requires.
        typedArray.recycle();
    }

    public AppTextView getDate() {
        return date;
    }

    public AppTextView getDescription() {
        return description;
    }

    public AppTextView getMentionPreview() {
        return mentionPreview;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }

}
