/*
 * Builds one wallpaper post card for the feed in code and exposes its views for a caller to fill.
 * A full-width outer layout centers a 300dp rounded white card. From top to bottom the card holds
 * a user row (date, name, avatar), a frame that stacks the thumbnail, a more icon and a border
 * overlay, and a PostBodyView. The like, comment and view count getters, the like button getter
 * and the description getter pass through to that PostBodyView; the other getters return views
 * built here.
 */
package com.bridetia.view.feed;

import static com.bridetia.helper.NasimHelper.dpToPx;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.like.LikeButton;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

public class WallpaperCardView extends LinearLayout {


    private ImageView wallpaperThumbnail;
    private AppTextView date;
    private AppTextView userName;
    private ImageView userAvatar;
    private PostBodyView stats;
    private IconTextView icMore;

    public WallpaperCardView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int blackColor = ContextCompat.getColor(context, R.color.softBlack);
        int grayishColor = ContextCompat.getColor(context, R.color.blueGray);

        int vertical = dpToPx(2);
        int horizontal = dpToPx(2);
        int smallVerticalMargin = dpToPx(4);

        int contentMargin = dpToPx(8);
        int smallContentMargin = dpToPx(5);
        int thumbnailMargin = dpToPx(5);

        int dateAvatarSize = dpToPx(35);

        int userAvatarNamePadding = dpToPx(8);
        int dateNamePaddingBottom = dpToPx(2);


        LinearLayout.LayoutParams root = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // CENTER gravity on the full-width outer layout centers the fixed-width card. The 8dp
        // bottom margin spaces cards apart in a list.
        setGravity(Gravity.CENTER);
        root.setMargins(0, 0, 0, dpToPx(8));

        setLayoutParams(root);

        LinearLayout card = new LinearLayout(context);
        NasimHelper.setRoundedWhiteBackground(card);
        addView(card);

        // The card is fixed at 300dp wide and grows in height with its content.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(horizontal, vertical, horizontal, smallVerticalMargin);
        card.setLayoutParams(cardParams);

        // Reads the theme's borderless selectable background for icMore. The array is recycled at
        // the end of initViews, after getDrawable has read it.
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});

        card.setOrientation(LinearLayout.VERTICAL);

        LinearLayout userInfo = new LinearLayout(context);
        userInfo.setOrientation(HORIZONTAL);
        userInfo.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams userInfoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userInfoParams.setMargins(contentMargin, contentMargin, contentMargin, smallContentMargin);
        userInfo.setLayoutParams(userInfoParams);
        card.addView(userInfo);

        {
            date = new AppTextView(context);
            date.setPadding(dpToPx(2), 0, 0, dateNamePaddingBottom);
            date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            date.setFontStyle(3);
            date.setTextColor(grayishColor);
            date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

            userInfo.addView(date);

            LinearLayout.LayoutParams userNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the name take the width the date and avatar leave over.
            userNameLayoutParams.weight = 1;

            userName = new AppTextView(context);
            userName.setLayoutParams(userNameLayoutParams);
            userName.setPadding(userAvatarNamePadding, 0, userAvatarNamePadding, dateNamePaddingBottom);
            userName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            userName.setFontStyle(2);
            userName.setTextColor(blackColor);
            userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            userInfo.addView(userName);

            userAvatar = new ImageView(context);

            LinearLayout.LayoutParams userAvatarLayoutParams = new LinearLayout.LayoutParams(
                    dateAvatarSize,
                    dateAvatarSize);

            userAvatar.setLayoutParams(userAvatarLayoutParams);
            userAvatar.setBackgroundResource(R.drawable.circle_gray);
            userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            userInfo.addView(userAvatar);

        }

        // thumbnail
        {

            FrameLayout thumbnailFrame = new FrameLayout(context);
            // The third argument is the frame's weight inside the vertical card.
            LinearLayout.LayoutParams thumbnailFrameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 17);
            thumbnailFrameParams.setMargins(thumbnailMargin, 0, thumbnailMargin, 0);
            thumbnailFrameParams.gravity = Gravity.CENTER;
            thumbnailFrame.setLayoutParams(thumbnailFrameParams);
            card.addView(thumbnailFrame);

            {
                wallpaperThumbnail = new ImageView(context);
                LinearLayout.LayoutParams wallpaperThumbnailLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                wallpaperThumbnail.setLayoutParams(wallpaperThumbnailLayoutParams);

                // FIT_XY stretches the thumbnail to the view's size, and the 2dp padding below
                // leaves a 2dp inset on every side.
                wallpaperThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

                int borderSize = 2;
                wallpaperThumbnail.setPadding(dpToPx(borderSize), dpToPx(borderSize), dpToPx(borderSize), dpToPx(borderSize));

                thumbnailFrame.addView(wallpaperThumbnail);

                // It is added after the thumbnail, so the frame draws it on top; the black shadow
                // under the white dots keeps them visible on light images.
                icMore = new IconTextView(context);
                icMore.setText("{mdi-dots-vertical}");
                // Index 0 is the only attribute requested in obtainStyledAttributes above.
                icMore.setBackground(ta.getDrawable(0));
                icMore.setGravity(Gravity.CENTER);
                icMore.setShadowLayer(dpToPx(1), 0, 0, blackColor);

                LinearLayout.LayoutParams icMoreParams =
                        new LinearLayout.LayoutParams(dpToPx(25), dpToPx(35));

                icMoreParams.setMargins(dpToPx(4), dpToPx(4), 0, 0);


                icMore.setLayoutParams(icMoreParams);
                icMore.setTextColor(Color.parseColor("#FFFFFF"));
                icMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                icMore.setClickable(true);

                thumbnailFrame.addView(icMore);

                ImageView overlay;

                {
                    // Added last with no params, so the frame gives it MATCH_PARENT in both
                    // directions and its rounded border draws over the thumbnail and the icon. An
                    // ImageView is not clickable by default, so taps still reach icMore beneath
                    // it.
                    overlay = new ImageView(context);
                    NasimHelper.setRoundedBorderBackground(overlay);
                    thumbnailFrame.addView(overlay);
                }


            }
        }

        {
            // The stats block sits below the thumbnail; several getters below forward to it.
            stats = new PostBodyView(context);
            card.addView(stats);
        }
        // A TypedArray must be recycled once read; icMore keeps the drawable it already took from
        // it.
        ta.recycle();
    }

    public AppTextView getCommentCount() {
        return stats.getCommentCount();
    }

    public AppTextView getDate() {
        return date;
    }

    public AppLinkableTextView getDescription() {
        return stats.getDescription();
    }

    public IconTextView getIcMore() {
        return icMore;
    }

    public LikeButton getLikeButton() {
        return stats.getLikeButton();
    }

    public AppTextView getLikeCount() {
        return stats.getLikeCount();
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }

    public AppTextView getViewCount() {
        return stats.getViewCount();
    }

    public ImageView getWallpaperThumbnail() {
        return wallpaperThumbnail;
    }
}
