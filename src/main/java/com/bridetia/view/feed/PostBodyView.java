/*
 * Builds the lower part of a feed post: a right-aligned row of counters for views, comments and
 * likes with a like toggle, then a description that turns mentions, hashtags, emails, phone
 * numbers and URLs into colored links. Callers fill the counters and the description, and hook up
 * the like button, through the getters. Two static helpers build pieces other code can reuse: a
 * rounded translucent background and the word label placed next to a like button.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.like.IconType;
import com.like.LikeButton;
import com.bridetia.R;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

import static com.bridetia.helper.NasimHelper.dpToPx;

public class PostBodyView extends LinearLayout {

    private AppLinkableTextView description;
    private AppTextView viewCount;
    private AppTextView viewIcon;
    private AppTextView commentCount;
    private AppTextView commentIcon;
    private AppTextView likeCount;
    private LikeButton likeButton;

    public PostBodyView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        // The body spans the full width and leaves an 8dp gap below it before whatever follows in
        // the parent.
        LayoutParams bodyParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(0, 0, 0, dpToPx(8));
        setLayoutParams(bodyParams);

        int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        // Both images are loaded once per view here and handed to the like button further down.
        Drawable likedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_like);
        Drawable unlikedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_unlike);

        setOrientation(VERTICAL);
        LinearLayout statsLayout = new LinearLayout(context);
        statsLayout.setOrientation(HORIZONTAL);
        LayoutParams statsLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statsLayoutParams.setMargins(dpToPx(8), dpToPx(4), dpToPx(8), 0);
        // Right plus vertical-center gravity packs the whole counter row against the right edge.
        // The children keep the order they are added in, from viewCount through to the like word,
        // which ends at that edge.
        statsLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        statsLayout.setLayoutParams(statsLayoutParams);
        addView(statsLayout);

        viewCount = new AppTextView(context);
        viewCount.setFontStyle(3);
        viewCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        viewCount.setGravity(Gravity.CENTER);
        viewCount.setPadding(0, 0, dpToPx(10), 0);
        // This one LayoutParams object is shared by every counter, both icons and the like word,
        // so changing it later alters all of them at once.
        LayoutParams statsCountParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewCount.setLayoutParams(statsCountParams);
        viewCount.setTextColor(blueGray);
        statsLayout.addView(viewCount);

        viewIcon = new AppTextView(context);
        viewIcon.setFontStyle(3);
        viewIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        viewIcon.setText("{mdi-eye}");
        viewIcon.setGravity(Gravity.CENTER);
        viewIcon.setLayoutParams(statsCountParams);
        viewIcon.setTextColor(blueGray);
        statsLayout.addView(viewIcon);

        commentCount = new AppTextView(context);
        commentCount.setFontStyle(3);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        commentCount.setGravity(Gravity.CENTER);
        // The 24dp start padding on commentCount and likeCount opens the gap between the view,
        // comment and like groups. The 10dp end padding keeps each count close to its icon.
        commentCount.setPadding(dpToPx(24), 0, dpToPx(10), 0);
        commentCount.setLayoutParams(statsCountParams);
        commentCount.setTextColor(blueGray);
        statsLayout.addView(commentCount);

        commentIcon = new AppTextView(context);
        commentIcon.setFontStyle(3);
        commentIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        commentIcon.setText("{md-sms}");
        commentIcon.setGravity(Gravity.CENTER);
        commentIcon.setLayoutParams(statsCountParams);
        commentIcon.setTextColor(blueGray);
        statsLayout.addView(commentIcon);

        likeCount = new AppTextView(context);
        likeCount.setFontStyle(3);
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        likeCount.setGravity(Gravity.CENTER);
        likeCount.setLayoutParams(statsCountParams);
        likeCount.setPadding(dpToPx(24), 0, 0, 0);
        likeCount.setTextColor(blueGray);
        statsLayout.addView(likeCount);

        likeButton = new LikeButton(context);
        // A 35dp square holds the 21dp heart icon. The later setLikeDrawable and setUnlikeDrawable
        // calls give the two states their images, and 2 is passed as the animation scale factor.
        FrameLayout.LayoutParams likeButtonParams = new FrameLayout.LayoutParams(dpToPx(35), dpToPx(35));
        likeButton.setLayoutParams(likeButtonParams);
        likeButton.setIcon(IconType.Heart);
        likeButton.setIconSizeDp(21);
        likeButton.setLikeDrawable(likedDrawable);
        likeButton.setUnlikeDrawable(unlikedDrawable);
        likeButton.setAnimationScaleFactor(2);
        statsLayout.addView(likeButton);
        // the like button shows by its placeholder image alone: a word names it
        statsLayout.addView(createLikeWord(context, statsCountParams, blueGray));

        description = new AppLinkableTextView(context);
        LayoutParams descriptionParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionParams.setMargins(dpToPx(16), 0, dpToPx(16), dpToPx(8));
        description.setLayoutParams(descriptionParams);
        description.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        description.setTextColor(softBlack);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        description.setFontStyle(1);
        // All five link kinds are registered first and then given the same blue, so mentions,
        // hashtags, emails, phone numbers and URLs all look alike.
        description.addAutoLinkMode(AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
        description.setHashtagModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setMentionModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setEmailModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setPhoneModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        description.setUrlModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        addView(description);
    }

    /**
     * Makes a fresh drawable on each call so no two views share one. It is a rectangle with 3dp
     * rounded corners, filled with black at alpha 0x66 (about 40% opacity), and becomes the given
     * view's background.
     */
    public static void setFileInfoBackground(View fileInfoView) {
        GradientDrawable fileInfoBackground = new GradientDrawable();
        fileInfoBackground.setShape(GradientDrawable.RECTANGLE);
        fileInfoBackground.setCornerRadius(dpToPx(3));
        fileInfoBackground.setColor(Color.parseColor("#66000000"));
        fileInfoView.setBackground(fileInfoBackground);
    }

    /**
     * Returns a detached label styled like the counters, with a fixed text; the caller adds it to
     * a layout. The params passed in are applied as they are, so they stay shared with any of the
     * caller's other views that use them.
     */
    public static AppTextView createLikeWord(Context context, ViewGroup.LayoutParams params, int color) {
        AppTextView likeWord = new AppTextView(context);
        likeWord.setFontStyle(3);
        likeWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        likeWord.setGravity(Gravity.CENTER);
        likeWord.setLayoutParams(params);
        likeWord.setText("پسند");
        likeWord.setTextColor(color);
        return likeWord;
    }

    public AppTextView getCommentCount() {
        return commentCount;
    }

    public AppLinkableTextView getDescription() {
        return description;
    }

    /**
     * Exposes the like toggle so callers can set its state and attach a listener from outside the
     * view.
     */
    public LikeButton getLikeButton() {
        return likeButton;
    }

    public AppTextView getLikeCount() {
        return likeCount;
    }

    public AppTextView getViewCount() {
        return viewCount;
    }
}
