/*
 * Builds in code one tappable notification row: a header line with a date, a fixed description
 * text, a user name and a 55dp avatar, plus a thin divider along the bottom. The constructor runs
 * buildLayout once, and callers then fetch the created views through the getters to fill in name,
 * date and avatar. The frame holds the content layout and the divider as separate children, so the
 * divider is drawn at the frame's bottom edge rather than flowing after the content.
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

import com.luseen.autolinklibrary.AutoLinkMode;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppButton;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

public class FollowNotificationView extends FrameLayout {
    private AppTextView          date;
    private AppLinkableTextView  description;
    private AppTextView          userName;
    private ImageView            userAvatar;
    private AppButton            viewProfile;

    public FollowNotificationView(final Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(final Context context) {
        // Clickable so the row takes touches and the selectableItemBackground foreground set below
        // can show its pressed state.
        this.setClickable(true);
        final int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        final int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        final int clouds = ContextCompat.getColor(context, R.color.clouds);

        FrameLayout.LayoutParams params;

        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only index 0 is read. The TypedArray stays open until recycle() at the end of
        // buildLayout, and each obtained array must be recycled once.
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless });
        this.setForeground(typedArray.getDrawable(0));

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 16dp side margin insets the content. The 10dp top and 12dp bottom margins leave room
        // above the divider.
        params.setMargins(NasimHelper.dpToPx(16), NasimHelper.dpToPx(10), NasimHelper.dpToPx(16), NasimHelper.dpToPx(12));
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(params);
        this.addView(mainLayout);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Added without params, so the vertical LinearLayout's defaults apply: full width and
        // wrap-content height. This gives the header's right gravity the whole row to work in.
        mainLayout.addView(headerLayout);

        LinearLayout.LayoutParams paramsUserNameAndDate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        date = new AppTextView(context);
        // Weight 1 on a wrap-content width gives the date all leftover width in the header. The
        // description, name and avatar keep their natural sizes at the right, and the date's right
        // gravity keeps its text next to them.
        paramsUserNameAndDate.weight = 1;
        date.setLayoutParams(paramsUserNameAndDate);
        date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        date.setPadding(NasimHelper.dpToPx(4), 0, NasimHelper.dpToPx(4), 0);
        date.setFontStyle(3);
        date.setTextColor(blueGray);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        headerLayout.addView(date);

        description = new AppLinkableTextView(context);
        description.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        description.setTextColor(softBlack);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        description.setFontStyle(1);
        final String joinLink = "شما رو دنبال کرد";
        // The description starts with this fixed text. A caller can still replace it through
        // getDescription.
        description.setText(joinLink);

        //autoCheck any url in DescriptionText
        description.setAutoLinkModes(AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_URL, AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG);
        // All link modes share baseColorBlue, so mentions, hashtags, phones, emails and URLs look
        // alike.
        description.setHashtagModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setPhoneModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setCustomModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setUrlModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setMentionModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setEmailModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        headerLayout.addView(description);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        userName = new AppTextView(context);
        userName.setPadding(NasimHelper.dpToPx(2), 0, NasimHelper.dpToPx(8), 0);
        userName.setLayoutParams(layoutParams);
        userName.setGravity(Gravity.CENTER);
        userName.setFontStyle(2);
        userName.setTextColor(softBlack);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Added after the description, so reading from the right the header shows avatar, name,
        // description, then date.
        headerLayout.addView(userName);

        userAvatar = new ImageView(context);
        FrameLayout.LayoutParams paramsUserAv = new FrameLayout.LayoutParams(NasimHelper.dpToPx(55), NasimHelper.dpToPx(55));
        userAvatar.setLayoutParams(paramsUserAv);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(userAvatar);

        View divider = new View(context);
        divider.setBackgroundColor(clouds);
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, NasimHelper.dpToPx(1));
        dividerParams.gravity = Gravity.BOTTOM;
        // The 76dp right margin keeps the line out from under the avatar column: the 55dp avatar
        // plus the 16dp content margin is 71dp, and 5dp more clears it.
        dividerParams.setMargins(NasimHelper.dpToPx(10), 0, NasimHelper.dpToPx(76), 0);
        divider.setLayoutParams(dividerParams);
        this.addView(divider);

        // Recycled only here, after the foreground drawable has been read from index 0.
        typedArray.recycle();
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

    public AppButton getViewProfile() {
        return viewProfile;
    }

}
