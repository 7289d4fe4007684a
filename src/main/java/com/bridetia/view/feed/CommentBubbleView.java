/*
 * Builds one feed comment row in code. The row holds a rounded bubble with the author name, date,
 * an optional reply line and link-aware comment text. To its left is a column of two round icon
 * buttons and to its right the author's avatar. The constructor runs buildLayout once, which
 * creates every child and keeps the ones callers need in fields. The getters hand out those same
 * instances so a caller can fill text, load the avatar and attach click listeners. The two static
 * background helpers are public, so other views can reuse the same shapes.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

public class CommentBubbleView extends LinearLayout {
    private   AppTextView          date;
    /**
     * Package-private, unlike the other fields, so code in this package can reach the comment text
     * directly as well as through getCommentText.
     */
    AppLinkableTextView            commentText;
    private   AppTextView          replyText;
    private   AppTextView          userName;
    private   IconTextView         icMore;
    private   IconTextView         reply;
    private   ImageView            userAvatar;

    public CommentBubbleView(final Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * A horizontal LinearLayout lays children out left to right in the order they are added.
     * Adding buttonHolder, then the bubble, then userAvatar puts the avatar at the far right,
     * beside the bubble corner that setMessageBackground keeps sharp.
     */
    private void buildLayout(final Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Widest the comment text may grow: the screen width less 130dp for the button column,
        // avatar and margins. For example, on a 1080 px wide screen where dpToPx(130) returns 390,
        // maxWidth is 690 px.
        final int maxWidth = displayMetrics.widthPixels - NasimHelper.dpToPx(130);

        final int baseBlue = ContextCompat.getColor(context, R.color.baseColorBlue);
        final int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        final int softBlack = ContextCompat.getColor(context, R.color.softBlack);

        LinearLayout.LayoutParams layoutParams;

        this.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom|right gravity packs the children against the right edge. It also lines the
        // shorter button column and avatar up with the bubble's bottom when a comment wraps over
        // several lines.
        this.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        layoutParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(4), NasimHelper.dpToPx(8), NasimHelper.dpToPx(4));
        this.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, NasimHelper.dpToPx(4), 0);
        final LinearLayout buttonHolder = new LinearLayout(context);
        buttonHolder.setOrientation(LinearLayout.VERTICAL);
        buttonHolder.setLayoutParams(layoutParams);
        addView(buttonHolder);

        icMore = new IconTextView(context);
        // Iconify replaces the braced token with a glyph from an icon font, so this shows as an
        // icon only if that icon set is registered with Iconify.
        icMore.setText("{mdi-dots-vertical}");
        // The 18dp radius is more than half of the 35dp side, so the shape's corners meet and the
        // button looks round.
        setInfoBackground(icMore);
        icMore.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        // Only the upper button has a bottom margin, which keeps the two stacked buttons 4dp
        // apart.
        layoutParams.setMargins(0, 0, 0, NasimHelper.dpToPx(4));
        layoutParams.gravity = Gravity.BOTTOM;
        icMore.setLayoutParams(layoutParams);
        icMore.setTextColor(softBlack);
        icMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        buttonHolder.addView(icMore);

        reply = new IconTextView(context);
        reply.setText("{md-reply}");
        setInfoBackground(reply);
        reply.setGravity(Gravity.CENTER);
        layoutParams = new LinearLayout.LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        layoutParams.gravity = Gravity.BOTTOM;
        reply.setLayoutParams(layoutParams);
        reply.setTextColor(softBlack);
        reply.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        buttonHolder.addView(reply);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, NasimHelper.dpToPx(8), 0);
        final LinearLayout textContainer = new LinearLayout(context);
        textContainer.setPadding(NasimHelper.dpToPx(12), NasimHelper.dpToPx(12), NasimHelper.dpToPx(12), NasimHelper.dpToPx(12));
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.RIGHT);
        textContainer.setLayoutParams(layoutParams);
        addView(textContainer);
        // Gives the bubble its shape, with the one sharp corner at bottom right facing the avatar.
        setMessageBackground(textContainer);

        // Header row inside the bubble. The date is added before userName, so the name sits at the
        // right and the date to its left.
        final LinearLayout commentInfo = new LinearLayout(context);
        commentInfo.setOrientation(LinearLayout.HORIZONTAL);
        commentInfo.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        commentInfo.setLayoutParams(layoutParams);
        textContainer.addView(commentInfo);

        date = new AppTextView(context);
        date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        date.setPadding(NasimHelper.dpToPx(8), 0, NasimHelper.dpToPx(8), 0);
        date.setFontStyle(3);
        date.setTextColor(blueGray);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        commentInfo.addView(date);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userName = new AppTextView(context);
        userName.setLayoutParams(layoutParams);
        // Capped 90dp narrower than the comment text so the date still fits in the same row.
        // Continuing the example, 690 px less a dpToPx(90) of 270 px gives a 420 px limit.
        userName.setMaxWidth(maxWidth - NasimHelper.dpToPx(90));
        userName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        userName.setFontStyle(2);
        userName.setTextColor(softBlack);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        commentInfo.addView(userName);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        // Sits between the header and the comment body. It is created with no text, so what it
        // shows is left to the caller.
        replyText = new AppTextView(context);
        replyText.setLayoutParams(layoutParams);
        replyText.setFontStyle(2);
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        replyText.setTextColor(baseBlue);
        textContainer.addView(replyText);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentText = new AppLinkableTextView(context);
        commentText.setTextColor(softBlack);
        layoutParams.gravity = Gravity.RIGHT;
        commentText.setLayoutParams(layoutParams);
        commentText.setFontStyle(1);
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Same cap as computed above, so long comments wrap within maxWidth instead of widening
        // the bubble.
        commentText.setMaxWidth(maxWidth);
        //autoCheck any url in DescriptionText
        commentText.setAutoLinkModes(AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
        // Every enabled link mode gets baseColorBlue. Each call looks the color up again rather
        // than reusing baseBlue, which gives the same value.
        commentText.setHashtagModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setMentionModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setEmailModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setPhoneModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setUrlModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        textContainer.addView(commentText);

        userAvatar = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        layoutParams.gravity = Gravity.BOTTOM;
        userAvatar.setLayoutParams(layoutParams);
        // The gray circle is set as the background, so it stays behind whatever image is set
        // later. CENTER_CROP scales that image to fill the full 35dp square.
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(userAvatar);
    }

    /**
     * Each call builds a new GradientDrawable, so two views given this background never share one
     * drawable's state.
     */
    public static void setInfoBackground(final View view) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        final float r = NasimHelper.dpToPx(18);

        shape.setCornerRadius(r);
        shape.setColor(Color.parseColor("#EEEEEE"));
        view.setBackground(shape);
    }

    /**
     * Also builds a new drawable per call, with the same fill as setInfoBackground but with mixed
     * corner radii.
     */
    public static void setMessageBackground(final View view) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        final float r  = NasimHelper.dpToPx(16);
        final float sr = NasimHelper.dpToPx(2);

        // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Only the bottom-right corner therefore gets the 2dp radius, while the other
        // three are 16dp.
        shape.setCornerRadii(new float[] { r, r, r, r, sr, sr, r, r });
        shape.setColor(Color.parseColor("#EEEEEE"));
        view.setBackground(shape);
    }

    /**
     * Like the getters below, returns the view created in buildLayout, which is set by the time
     * the constructor returns.
     */
    public AppLinkableTextView getCommentText() {
        return commentText;
    }

    public AppTextView getDate() {
        return date;
    }

    public IconTextView getIcMore() {
        return icMore;
    }

    public IconTextView getReply() {
        return reply;
    }

    public AppTextView getReplyText() {
        return replyText;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }

}
