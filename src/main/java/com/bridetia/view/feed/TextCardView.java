/*
 * Builds, entirely in code, a fixed-width card made of a header row with date, name and avatar, a
 * linkified body text, and a bar of action icons, counters and a like button. Its child views are
 * handed out through getters so another class can fill them, and the card itself holds no data
 * beyond those views. The constructor runs buildLayout once. That method creates every child,
 * keeps the ones callers need in fields, and nests them in three rows inside a rounded panel.
 * Colors, drawables and the theme attribute array are resolved at the start and shared by every
 * child that uses them.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.like.IconType;
import com.like.LikeButton;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

/**
 * The card is itself a vertical LinearLayout whose only direct child is the panel. This outer
 * layer spans the parent's width and adds an 8 bottom margin, so cards stacked one after another
 * are spaced apart.
 */
public class TextCardView extends LinearLayout {

    /**
     * These fields hold the children that callers fill in. All of them are assigned in
     * buildLayout, which the only constructor calls, so each is non-null once construction
     * returns. The eye and comment icons are local views and are not kept in fields.
     */
    private AppLinkableTextView description;
    private AppTextView date;
    private AppTextView userName;
    private IconTextView icMore,icCopy;
    private ImageView userAvatar;
    private LikeButton likeButton;
    private AppTextView likeCount,viewCount,commentCount;


    public TextCardView(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * Creates and wires the whole view tree. It must run only once per instance, because each call
     * appends another full panel to this layout.
     */
    private void buildLayout(Context context) {

        // These values are resolved once and reused below. softBlack colors the name and body
        // text; blueGray colors the date, the icon buttons, the counters and their icons.
        int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        // The liked and unliked images that are given to the LikeButton further down.
        Drawable likeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_like);
        Drawable unLikeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_unlike);


        setOrientation(VERTICAL);
        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayoutParams.setMargins(0,0,0,NasimHelper.dpToPx(8));
        // Centers the fixed-width panel horizontally within the full-width outer layout.
        setGravity(Gravity.CENTER);
        setLayoutParams(mainLayoutParams);


        LinearLayout mainParent = new LinearLayout(context);
        addView(mainParent);
        NasimHelper.setRoundedWhiteBackground(mainParent);
        // The panel is fixed at NasimHelper.dpToPx(300) wide instead of matching its parent. When
        // the parent is wider, the CENTER gravity above leaves equal space on both sides.
        LayoutParams params = new LayoutParams(NasimHelper.dpToPx(300), LayoutParams.WRAP_CONTENT);
        params.setMargins(NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(4));
        mainParent.setLayoutParams(params);
        // Only one attribute is requested, so the borderless selectable background sits at index
        // 0. The array must stay open until both icon buttons have read it, and it is recycled at
        // the end of this method.
        TypedArray attrs = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});



        mainParent.setOrientation(VERTICAL);
        LinearLayout userInfoPar = new LinearLayout(context);
        userInfoPar.setOrientation(HORIZONTAL);
        // Children are added left to right: date, name, then avatar. With RIGHT gravity and the
        // name taking the spare width, the avatar ends up at the right edge.
        userInfoPar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutParams userInfoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        userInfoParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(5));
        userInfoPar.setLayoutParams(userInfoParams);
        mainParent.addView(userInfoPar);

        date = new AppTextView(context);
        date.setPadding(NasimHelper.dpToPx(2), 0, 0, NasimHelper.dpToPx(2));
        date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        date.setFontStyle(3);
        date.setTextColor(blueGray);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        userInfoPar.addView(date);

        LayoutParams userNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the name take all the width left over by the date and the 35 avatar. This
        // pushes the date to the left end, and the name's right-aligned text lands beside the
        // avatar.
        userNameParams.weight = 1;
        userName = new AppTextView(context);
        userName.setLayoutParams(userNameParams);
        userName.setPadding(NasimHelper.dpToPx(8), 0, NasimHelper.dpToPx(8), NasimHelper.dpToPx(2));
        userName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        userName.setFontStyle(2);
        userName.setTextColor(softBlack);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        userInfoPar.addView(userName);

        userAvatar = new ImageView(context);
        LayoutParams avaterParams = new LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        userAvatar.setLayoutParams(avaterParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        // CENTER_CROP fills the 35 by 35 square whatever the image's aspect ratio. The gray circle
        // is the background drawn behind the image.
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userInfoPar.addView(userAvatar);

        description = new AppLinkableTextView(context);
        LayoutParams dParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        description.setPadding(NasimHelper.dpToPx(12), 0, NasimHelper.dpToPx(16),NasimHelper.dpToPx(8));
        description.setLayoutParams(dParams);
        description.setFontStyle(1);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        description.setTextColor(softBlack);
        // Turns on detection of mentions, hashtags, emails, phone numbers and URLs in the body.
        // The five calls below give every mode the same baseColorBlue, so changing one mode's
        // color means editing its own line.
        description.addAutoLinkMode(AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
        description.setHashtagModeColor(ContextCompat.getColor(context,R.color.baseColorBlue));
        description.setMentionModeColor(ContextCompat.getColor(context,R.color.baseColorBlue));
        description.setEmailModeColor(ContextCompat.getColor(context,R.color.baseColorBlue));
        description.setPhoneModeColor(ContextCompat.getColor(context,R.color.baseColorBlue));
        description.setUrlModeColor(ContextCompat.getColor(context,R.color.baseColorBlue));

        mainParent.addView(description);



        ///info layout
        LinearLayout infoPar = new LinearLayout(context);
        // The action and counter bar. Its children are added left to right: more, copy, view
        // count, eye icon, comment count, comment icon, like count, like button and the like word.
        infoPar.setOrientation(HORIZONTAL);
        LayoutParams infoParParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoParParams.setMargins(NasimHelper.dpToPx(8),NasimHelper.dpToPx(4),NasimHelper.dpToPx(8),NasimHelper.dpToPx(8));
        infoPar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        infoPar.setLayoutParams(infoParParams);
        mainParent.addView(infoPar);

        icMore = new IconTextView(context);
        icMore.setText("{mdi-dots-vertical}");
        // Both icon buttons take their ripple background from attrs index 0. That means these
        // calls must stay before attrs.recycle() at the end.
        icMore.setBackground(attrs.getDrawable(0));
        icMore.setGravity(Gravity.CENTER);
        LayoutParams icMoreParams = new LayoutParams(NasimHelper.dpToPx(30), NasimHelper.dpToPx(35));
        icMoreParams.setMargins(0,0,0,0);
        icMore.setLayoutParams(icMoreParams);
        icMore.setTextColor(blueGray);
        icMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
        icMore.setClickable(true);
        infoPar.addView(icMore);

        LayoutParams icCopyParams = new LayoutParams(NasimHelper.dpToPx(30), NasimHelper.dpToPx(35));
        icCopy = new IconTextView(context);
        icCopy.setText("{mdi-content-copy}");
        icCopy.setBackground(attrs.getDrawable(0));
        icCopy.setGravity(Gravity.CENTER);
        icCopy.setLayoutParams(icCopyParams);
        icCopy.setTextColor(blueGray);
        icCopy.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        icCopy.setClickable(true);
        infoPar.addView(icCopy);


        viewCount = new AppTextView(context);
        viewCount.setFontStyle(3);
        viewCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        viewCount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        viewCount.setPadding(0,0,NasimHelper.dpToPx(10),0);
        // Weight 1 with right-aligned text makes the view count take the spare width. The number
        // then sits against the eye icon, the two icon buttons stay at the left end, and
        // everything after it packs to the right.
        LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        viewParams.weight=1;
        viewCount.setLayoutParams(viewParams);
        viewCount.setTextColor(blueGray);
        infoPar.addView(viewCount);

        // One LayoutParams object is shared by the eye icon, comment count, comment icon and like
        // count, and it is also handed to PostBodyView.createLikeWord. Changing its margins or
        // weight changes all of them at once.
        LayoutParams infoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        AppTextView eyeIc = new AppTextView(context);
        eyeIc.setFontStyle(3);
        eyeIc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        eyeIc.setText("{mdi-eye}");
        eyeIc.setGravity(Gravity.CENTER);
        eyeIc.setLayoutParams(infoParams);
        eyeIc.setTextColor(blueGray);
        infoPar.addView(eyeIc);

        commentCount = new AppTextView(context);
        commentCount.setFontStyle(3);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        commentCount.setGravity(Gravity.CENTER);
        // The 24 left padding opens the gap between the eye group and the comment group. The 10
        // right padding separates the count from the comment icon that follows it.
        commentCount.setPadding(NasimHelper.dpToPx(24),0,NasimHelper.dpToPx(10),0);
        commentCount.setLayoutParams(infoParams);
        commentCount.setTextColor(blueGray);
        infoPar.addView(commentCount);


        AppTextView commentIc = new AppTextView(context);
        commentIc.setFontStyle(3);
        commentIc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        commentIc.setText("{md-sms}");
        commentIc.setGravity(Gravity.CENTER);
        commentIc.setLayoutParams(infoParams);
        commentIc.setTextColor(blueGray);
        infoPar.addView(commentIc);

        likeCount = new AppTextView(context);
        likeCount.setFontStyle(3);
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        likeCount.setGravity(Gravity.CENTER);
        likeCount.setLayoutParams(infoParams);
        // There is only left padding here, so the like count sits directly against the like button
        // added next.
        likeCount.setPadding(NasimHelper.dpToPx(24),0,0,0);
        likeCount.setTextColor(blueGray);
        infoPar.addView(likeCount);


        FrameLayout.LayoutParams likeButtonParams = new FrameLayout.LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        likeButton = new LikeButton(context);
        likeButton.setLayoutParams(likeButtonParams);
        likeButton.setIcon(IconType.Heart);
        likeButton.setIconSizeDp(21);
        likeButton.setLikeDrawable(likeDrawable);
        likeButton.setUnlikeDrawable(unLikeDrawable);
        likeButton.setAnimationScaleFactor(2);
        infoPar.addView(likeButton);
        // the like button shows by its placeholder image alone: a word names it
        infoPar.addView(PostBodyView.createLikeWord(context, infoParams, blueGray));
    





        // This runs after the last getDrawable call above. Moving it earlier would make those
        // reads fail, because a recycled TypedArray must not be read.
        attrs.recycle();

    }

    /**
     * Getters return the live child views themselves. Callers set text, images and listeners
     * directly on them, and nothing in this class reads those values back.
     */
    public AppTextView getCommentCount() {
        return commentCount;
    }

    public AppTextView getDate() {
        return date;
    }

    /**
     * The body view is already set up for auto-linking and coloring, so callers only need to set
     * its text.
     */
    public AppLinkableTextView getDescription() {
        return description;
    }

    public IconTextView getIcCopy() {
        return icCopy;
    }

    public IconTextView getIcMore() {
        return icMore;
    }

    public LikeButton getLikeButton() {
        return likeButton;
    }

    public AppTextView getLikeCount() {
        return likeCount;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }

    public AppTextView getViewCount() {
        return viewCount;
    }
}
