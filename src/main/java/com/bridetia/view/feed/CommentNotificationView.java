/*
 * Builds a notification row in code when it is constructed, then hands its text and image views
 * out through getters so that other code can fill them with data. The FrameLayout holds two
 * children. The first is a horizontal row: a vertical text column followed by a 55dp avatar. The
 * second is a 1dp divider pinned to the bottom edge. The text column stacks a header line (date,
 * linkable description, user name) above a single preview line. No data is bound here, and each
 * getter returns the one view instance that buildLayout created.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

/**
 * <p/>
 * A clickable row with the user avatar, user name, date, linkable text and a preview line.
 */
public class CommentNotificationView extends FrameLayout {

    /**
     * Each is assigned once in buildLayout and never reassigned; binding code reaches them only
     * through the getters below.
     */
    private AppTextView date, userName, commentPreview;
    private ImageView userAvatar;
    private AppLinkableTextView description;

    /**
     * The whole view tree is built here, so all five fields are set by the time the constructor
     * returns.
     */
    public CommentNotificationView(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * Children are created in the order they are added, which fixes their order inside each
     * LinearLayout and their drawing order inside the frame. Colors are resolved from resources
     * once, at the start, and reused.
     */
    private void buildLayout(Context context) {
        LayoutParams itemParams;
        LinearLayout.LayoutParams parentParams, itemChildParams;

        // Making the row clickable lets it enter the pressed state, which the selectable-item
        // foreground set below reacts to across the whole row.
        setClickable(true);
        int layoutTextColor = ContextCompat.getColor(context, R.color.softBlack);
        int layoutDateColor = ContextCompat.getColor(context, R.color.blueGray);
        int baseColorBlue = ContextCompat.getColor(context, R.color.baseColorBlue);
        int clouds = ContextCompat.getColor(context, R.color.clouds);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Two theme attributes are requested but only index 0 is read, and the array stays open
        // until the recycle call at the end of this method.
        TypedArray classicBackground = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless});
        // Set as a foreground, the press feedback is drawn over the children rather than behind
        // them.
        setForeground(classicBackground.getDrawable(0));

        FrameLayout.LayoutParams wrapContentParent = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Insets the row 16dp on both sides, 10dp at the top and 12dp at the bottom.
        wrapContentParent.setMargins(NasimHelper.dpToPx(16), NasimHelper.dpToPx(10), NasimHelper.dpToPx(16), NasimHelper.dpToPx(12));
        LinearLayout mainView = new LinearLayout(context);
        mainView.setOrientation(LinearLayout.HORIZONTAL);
        // RIGHT gravity packs the text column and the avatar toward the right edge whenever they
        // don't fill the width.
        mainView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        mainView.setLayoutParams(wrapContentParent);
        addView(mainView);

        parentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text column sizes to its content, with 8dp above and below; its padding adds 2dp on
        // the left and 8dp on the right.
        parentParams.setMargins(0, NasimHelper.dpToPx(8), 0, NasimHelper.dpToPx(8));
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(parentParams);
        parent.setPadding(NasimHelper.dpToPx(2), 0, NasimHelper.dpToPx(8), 0);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mainView.addView(parent);

        // Added after the text column, so it comes second in the horizontal row; the 55dp square
        // crops its image to fill a gray circle background.
        userAvatar = new ImageView(context);
        itemParams = new LayoutParams(NasimHelper.dpToPx(55), NasimHelper.dpToPx(55));
        userAvatar.setLayoutParams(itemParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainView.addView(userAvatar);

        // This single params object with weight 1 is shared by headerLayout, description and
        // commentPreview, so changing it later changes all three. The weight acts along whatever
        // direction each view's parent lays out.
        itemChildParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemChildParams.weight = 1;

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setLayoutParams(itemChildParams);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        parent.addView(headerLayout);

        // date, description and userName are added to the header line in that order, and they lay
        // out in that order.
        date = new AppTextView(context);
        date.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        date.setPadding(NasimHelper.dpToPx(4), 0, NasimHelper.dpToPx(4), 0);
        date.setFontStyle(3);
        date.setTextColor(layoutDateColor);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        headerLayout.addView(date);

        description = new AppLinkableTextView(context);
        description.setLayoutParams(itemChildParams);
        description.setPadding(0, 0, NasimHelper.dpToPx(2), 0);
        description.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        description.setTextColor(layoutTextColor);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        description.setFontStyle(1);
        // Phone numbers, emails, URLs, mentions and hashtags are detected in the text, and every
        // kind is colored with the same blue set on the next lines.
        description.addAutoLinkMode(AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG);
        description.setHashtagModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setPhoneModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setCustomModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setUrlModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setMentionModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setEmailModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));

        headerLayout.addView(description);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        userName = new AppTextView(context);
        userName.setLayoutParams(frameParams);
        userName.setGravity(Gravity.CENTER);
        userName.setFontStyle(2);
        userName.setTextColor(layoutTextColor);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        headerLayout.addView(userName);

        // Added to the vertical column after headerLayout, so it sits below the header line, in
        // blue at 12dp.
        commentPreview = new AppTextView(context);
        commentPreview.setPadding(0, NasimHelper.dpToPx(2), 0, 0);
        commentPreview.setLayoutParams(itemChildParams);
        commentPreview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        commentPreview.setTextColor(baseColorBlue);
        commentPreview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        commentPreview.setFontStyle(1);

        parent.addView(commentPreview);

        // Added to the frame after mainView, so it is drawn over the row along the bottom edge,
        // 10dp in from the left and 76dp in from the right.
        View divider = new View(context);
        divider.setBackgroundColor(clouds);

        FrameLayout.LayoutParams wrapContentFrame = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, NasimHelper.dpToPx(1));
        wrapContentFrame.gravity = Gravity.BOTTOM;
        wrapContentFrame.setMargins(NasimHelper.dpToPx(10), 0, NasimHelper.dpToPx(76), 0);
        divider.setLayoutParams(wrapContentFrame);
        addView(divider);

        // Recycled only after its drawable was taken for the foreground; the array must not be
        // read after this call.
        classicBackground.recycle();

    }

    /**
     * Each getter returns the child created in buildLayout; callers set text and images on it
     * directly.
     */
    public AppTextView getCommentPreview() {
        return commentPreview;
    }

    public AppTextView getDate() {
        return date;
    }

    public AppLinkableTextView getDescription() {
        return description;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }
}
