/*
 * Builds a feed card for a shared ringtone post: a 300dp-wide white rounded card centered in a
 * full-width row. The card holds a header with date, user name and avatar, then a media area with
 * a cover image, a centered play button, a hidden progress wheel, two caption chips and a
 * more-options icon, and finally an embedded PostBodyView. buildLayout runs once from the
 * constructor. The header and media views are returned directly by getters. The comment, like and
 * view counts, the like button and the description are passed through from the embedded
 * PostBodyView, so a caller binds the whole post through this one object.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.like.LikeButton;
import com.bridetia.R;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.bridetia.helper.NasimHelper.dpToPx;
import static com.bridetia.helper.NasimHelper.setRoundedWhiteBackground;

public class RingtoneCardView extends LinearLayout {

    private FrameLayout frameLayout;
    private ProgressWheel progressWheel;
    private ImageView userAvatar, ringtoneBackground;
    private AppTextView userName, date, fileInfo;
    private IconTextView icMore, playIcon;
    private PostBodyView statsBar;

    public RingtoneCardView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        LinearLayout.LayoutParams mLayoutParam;
        // The outer row is full width so that its center gravity can center the 300dp card, and
        // the 8dp bottom margin spaces consecutive cards in a list.
        mLayoutParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        setGravity(Gravity.CENTER);
        mLayoutParam.setMargins(0, 0, 0, dpToPx(8));
        setLayoutParams(mLayoutParam);

        LinearLayout postContainer = new LinearLayout(context);
        setRoundedWhiteBackground(postContainer);
        addView(postContainer);

        int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        int white = ContextCompat.getColor(context, R.color.white);

        LinearLayout.LayoutParams mLayoutParams;
        mLayoutParams = new LinearLayout.LayoutParams(dpToPx(300), WRAP_CONTENT);
        mLayoutParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(4));
        mLayoutParams.gravity = Gravity.CENTER;
        postContainer.setLayoutParams(mLayoutParams);

        // Only the borderless selector is read. It becomes the touch feedback behind icMore, and
        // the array must be recycled after that read.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        postContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout userInfoLayout = new LinearLayout(context);
        userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Right gravity combined with the add order (date, name, avatar) puts the avatar at the
        // trailing edge, the name just left of it, and the date at the far left.
        userInfoLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mLayoutParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        mLayoutParam.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(5));
        userInfoLayout.setLayoutParams(mLayoutParam);
        postContainer.addView(userInfoLayout);

        date = new AppTextView(context);
        date.setPadding(dpToPx(2), 0, 0, dpToPx(2));
        date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        date.setFontStyle(3);
        date.setTextColor(blueGray);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        userInfoLayout.addView(date);

        mLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Weight 1 gives all leftover header width to the name, which pushes the date to the
        // opposite edge.
        mLayoutParams.weight = 1;
        userName = new AppTextView(context);
        userName.setLayoutParams(mLayoutParams);
        userName.setPadding(dpToPx(8), 0, dpToPx(8), dpToPx(2));
        userName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        userName.setFontStyle(2);
        userName.setTextColor(softBlack);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        userInfoLayout.addView(userName);

        userAvatar = new ImageView(context);
        mLayoutParam = new LinearLayout.LayoutParams(dpToPx(35), dpToPx(35));
        userAvatar.setLayoutParams(mLayoutParam);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userInfoLayout.addView(userAvatar);

        frameLayout = new FrameLayout(context);
        mLayoutParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        mLayoutParam.setMargins(dpToPx(8), 0, dpToPx(8), 0);
        mLayoutParam.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(mLayoutParam);
        postContainer.addView(frameLayout);

        ringtoneBackground = new ImageView(context);
        // FIT_XY stretches the cover to fill the image view's bounds without keeping its aspect
        // ratio.
        ringtoneBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        frameLayout.addView(ringtoneBackground);

        // shared by the play icon and the progress wheel
        FrameLayout.LayoutParams playIconParams;
        playIconParams = new FrameLayout.LayoutParams(dpToPx(70), dpToPx(70));
        playIconParams.gravity = Gravity.CENTER;

        playIcon = new IconTextView(context);
        playIconParams.gravity = Gravity.CENTER;
        playIcon.setLayoutParams(playIconParams);
        playIcon.setClickable(true);
        playIcon.setBackgroundResource(R.drawable.circle_translucent);
        playIcon.setTextColor(Color.parseColor("#FFFFFF"));
        playIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        playIcon.setText("{mdi-play}");
        playIcon.setGravity(Gravity.CENTER);
        // FrameLayout draws its children in the order they are added, so every child added after
        // this one is painted over the cover and the play icon.
        frameLayout.addView(playIcon);

        FrameLayout.LayoutParams layoutParams;
        AppTextView ringtoneTag = new AppTextView(context);
        layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        ringtoneTag.setLayoutParams(layoutParams);
        ringtoneTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        ringtoneTag.setTextColor(white);
        // Fixed label text for the chip in the media area's bottom-right corner; fileInfo takes
        // the bottom-left corner.
        ringtoneTag.setText("\u0645\u0648\u0633\u06cc\u0642\u06cc");
        ringtoneTag.setFontStyle(3);
        ringtoneTag.setPadding(dpToPx(6), dpToPx(4), dpToPx(6), dpToPx(4));
        frameLayout.addView(ringtoneTag);
        // Both chips use the same PostBodyView background helper, so they look alike.
        PostBodyView.setFileInfoBackground(ringtoneTag);

        fileInfo = new AppTextView(context);
        layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        layoutParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        fileInfo.setLayoutParams(layoutParams);
        fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        fileInfo.setTextColor(white);
        fileInfo.setFontStyle(3);
        fileInfo.setPadding(dpToPx(6), dpToPx(4), dpToPx(6), dpToPx(4));
        frameLayout.addView(fileInfo);
        PostBodyView.setFileInfoBackground(fileInfo);

        progressWheel = new ProgressWheel(context);
        progressWheel.setBarColor(Color.parseColor("#FFFFFF"));
        progressWheel.setRimColor(Color.parseColor("#00FFFFFF"));
        progressWheel.setBarWidth(dpToPx(3));
        // Reusing playIconParams centers the wheel in the same 70dp box as the play button, so it
        // draws around the button.
        progressWheel.setLayoutParams(playIconParams);
        progressWheel.setCircleRadius(dpToPx(45));
        // The wheel starts hidden and takes no space; a caller shows it through getProgressWheel.
        progressWheel.setVisibility(View.GONE);
        frameLayout.addView(progressWheel);

        icMore = new IconTextView(context);
        icMore.setText("{mdi-dots-vertical}");
        icMore.setBackground(a.getDrawable(0));
        icMore.setGravity(Gravity.CENTER);
        mLayoutParam = new LinearLayout.LayoutParams(dpToPx(25), dpToPx(35));
        mLayoutParam.setMargins(dpToPx(4), dpToPx(4), 0, 0);
        icMore.setLayoutParams(mLayoutParam);
        // A 1dp softBlack shadow keeps the white dots visible over light parts of the cover.
        icMore.setShadowLayer(dpToPx(1), 0, 0, softBlack);
        icMore.setTextColor(Color.parseColor("#FFFFFF"));
        icMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        icMore.setClickable(true);
        frameLayout.addView(icMore);

        // The stats bar is added last, so it sits below the media area in the vertical card.
        statsBar = new PostBodyView(context);
        postContainer.addView(statsBar);

        // This must stay after icMore's getDrawable call, because a recycled TypedArray may not be
        // read again.
        a.recycle();

    }

    /**
     * This getter and the other statsBar getters delegate to the embedded PostBodyView, which the
     * constructor always creates before any getter can run.
     */
    public AppTextView getCommentCount() {
        return statsBar.getCommentCount();
    }

    public AppTextView getDate() {
        return date;
    }

    public AppLinkableTextView getDescription() {
        return statsBar.getDescription();
    }

    public AppTextView getFileInfo() {
        return fileInfo;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public IconTextView getIcMore() {
        return icMore;
    }

    public LikeButton getLikeButton() {
        return statsBar.getLikeButton();
    }

    public AppTextView getLikeCount() {
        return statsBar.getLikeCount();
    }

    public IconTextView getPlayIcon() {
        return playIcon;
    }

    public ProgressWheel getProgressWheel() {
        return progressWheel;
    }

    public ImageView getRingtoneBackground() {
        return ringtoneBackground;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }

    public AppTextView getViewCount() {
        return statsBar.getViewCount();
    }
}
