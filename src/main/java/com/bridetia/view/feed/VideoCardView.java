/*
 * Builds, in code, a card with a header row, a thumbnail frame carrying overlays, and a
 * PostBodyView underneath for the text, counters and like button. The constructor runs buildLayout
 * once, which stores the children callers need. Getters return those children directly, while the
 * getters for description, counts and like button forward to the PostBodyView. Inside the
 * thumbnail frame, children are stacked in the order they are added, each later one drawn on top.
 * The play icon and the progress wheel share one centered slot.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.like.LikeButton;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class VideoCardView extends LinearLayout {

    /**
     * The header and overlay children kept for callers. The body views are not stored here and are
     * reached through postBody instead.
     */
    private AppTextView date;
    private AppTextView userName;
    private IconTextView icMore;
    private ImageView userAvatar;
    private ProgressWheel progressWheel;
    private ImageView videoThumbnail;
    private IconTextView playVideo;
    private PostBodyView postBody;
    private AppTextView fileInfo;

    public VideoCardView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {

        // The outer layer is full width with an 8 bottom margin, and its CENTER gravity centers
        // the fixed-width panel below.
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        mainLayoutParams.setMargins(0, 0, 0, NasimHelper.dpToPx(8));
        setLayoutParams(mainLayoutParams);

        LinearLayout mainParent = new LinearLayout(context);
        NasimHelper.setRoundedWhiteBackground(mainParent);
        addView(mainParent);


        int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        int white = ContextCompat.getColor(context, R.color.white);


        // The panel is fixed at NasimHelper.dpToPx(300) wide with margins of 2, 2, 2 and 4.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NasimHelper.dpToPx(300), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(4));
        mainParent.setLayoutParams(params);
        // A single attribute, read at index 0 for the more button's background and recycled at the
        // end of this method.
        TypedArray attrs = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});


        mainParent.setOrientation(VERTICAL);

        LinearLayout userInfoPar = new LinearLayout(context);
        userInfoPar.setOrientation(HORIZONTAL);
        // Children are added as date, name, then avatar. The name's weight 1 pushes the date to
        // the left end and the avatar to the right edge.
        userInfoPar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams userInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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

        LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
        LinearLayout.LayoutParams avaterParams = new LinearLayout.LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        userAvatar.setLayoutParams(avaterParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userInfoPar.addView(userAvatar);


        // A FrameLayout lets the thumbnail, play icon, labels, progress wheel, more button and
        // highlight overlap, each placed by its own gravity and margins.
        FrameLayout videoThumbnailPar = new FrameLayout(context);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17f);
        tParams.setMargins(NasimHelper.dpToPx(5), 0, NasimHelper.dpToPx(5), 0);
        tParams.gravity = Gravity.CENTER;
        videoThumbnailPar.setLayoutParams(tParams);
        mainParent.addView(videoThumbnailPar);


        videoThumbnail = new ImageView(context);
        LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, NasimHelper.dpToPx(200));
        videoThumbnail.setLayoutParams(thumbnailParams);
        videoThumbnail.setPadding(NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2));
        // FIT_XY stretches the image to the full width and a height of 200, ignoring its aspect
        // ratio. The 2 padding insets it from the frame edges.
        videoThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        videoThumbnailPar.addView(videoThumbnail);

        //player
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(NasimHelper.dpToPx(70), NasimHelper.dpToPx(70));
        // playParams is also given to the progress wheel, so both views occupy the same 70 by 70
        // centered slot. Changing it moves or resizes both.
        playParams.gravity = Gravity.CENTER;
        playVideo = new IconTextView(context);
        playVideo.setLayoutParams(playParams);
        playVideo.setClickable(true);
        playVideo.setTextColor(Color.parseColor("#FFFFFF"));
        playVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        playVideo.setText("{mdi-play}");
        playVideo.setBackgroundResource(R.drawable.circle_translucent);
        playVideo.setGravity(Gravity.CENTER);
        videoThumbnailPar.addView(playVideo);


        // A fixed label in the bottom-right corner, styled by PostBodyView.setFileInfoBackground
        // just as fileInfo is. It is not kept in a field.
        AppTextView videoTag = new AppTextView(context);
        FrameLayout.LayoutParams videoTagParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        videoTagParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        videoTagParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8));
        videoTag.setLayoutParams(videoTagParams);
        videoTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        videoTag.setTextColor(white);
        videoTag.setText("\u0648\u06cc\u062f\u06cc\u0648");
        videoTag.setFontStyle(3);
        videoTag.setPadding(NasimHelper.dpToPx(6), NasimHelper.dpToPx(4), NasimHelper.dpToPx(6), NasimHelper.dpToPx(4));
        videoThumbnailPar.addView(videoTag);
        PostBodyView.setFileInfoBackground(videoTag);

        // The bottom-left counterpart of the label above. No text is set here; callers fill it
        // through getFileInfo.
        fileInfo = new AppTextView(context);
        FrameLayout.LayoutParams videoInfoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        videoInfoParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        videoInfoParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8));
        fileInfo.setLayoutParams(videoInfoParams);
        fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        fileInfo.setTextColor(white);
        fileInfo.setFontStyle(3);
        fileInfo.setPadding(NasimHelper.dpToPx(6), NasimHelper.dpToPx(4), NasimHelper.dpToPx(6), NasimHelper.dpToPx(4));
        videoThumbnailPar.addView(fileInfo);
        PostBodyView.setFileInfoBackground(fileInfo);

        // The wheel starts GONE, so nothing shows over the play icon until a caller makes it
        // visible. The rim color has zero alpha, so only the white bar is drawn.
        progressWheel = new ProgressWheel(context);
        progressWheel.setBarColor(Color.parseColor("#FFFFFF"));
        progressWheel.setRimColor(Color.parseColor("#00FFFFFF"));
        progressWheel.setBarWidth(NasimHelper.dpToPx(3));
        progressWheel.setLayoutParams(playParams);
        progressWheel.setCircleRadius(NasimHelper.dpToPx(45));
        progressWheel.setVisibility(GONE);
        videoThumbnailPar.addView(progressWheel);


        icMore = new IconTextView(context);
        icMore.setText("{mdi-dots-vertical}");
        // The soft-black shadow outlines the white glyph against light thumbnails. No gravity is
        // set, so the frame places it in its top-start corner, offset 4 by 4.
        icMore.setShadowLayer(NasimHelper.dpToPx(1), 0, 0, softBlack);
        icMore.setBackground(attrs.getDrawable(0));
        icMore.setGravity(Gravity.CENTER);
        LayoutParams icMoreParams = new LayoutParams(NasimHelper.dpToPx(25), NasimHelper.dpToPx(35));
        icMoreParams.setMargins(NasimHelper.dpToPx(4), NasimHelper.dpToPx(4), 0, 0);
        icMore.setLayoutParams(icMoreParams);
        icMore.setTextColor(Color.parseColor("#FFFFFF"));
        icMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        icMore.setClickable(true);
        videoThumbnailPar.addView(icMore);


        // It is added last with no LayoutParams, so the FrameLayout gives it MATCH_PARENT both
        // ways and draws it over every other child. Its border background therefore frames the
        // whole thumbnail area.
        ImageView highlight = new ImageView(context);
        NasimHelper.setRoundedBorderBackground(highlight);
        videoThumbnailPar.addView(highlight);


        // PostBodyView supplies the description, counters and like button, and several getters
        // below forward to it instead of keeping their own fields.
        postBody = new PostBodyView(context);
        mainParent.addView(postBody);





        // Recycled after its only read, at the more button; reading it after this call fails.
        attrs.recycle();

    }

    /**
     * Forwarded to postBody, so the returned view belongs to it. postBody is set in buildLayout,
     * so these forwarders return non-null after construction.
     */
    public AppTextView getCommentCount() {
        return postBody.getCommentCount();
    }

    public AppTextView getDate() {
        return date;
    }

    public AppLinkableTextView getDescription() {
        return postBody.getDescription();
    }

    public AppTextView getFileInfo() {
        return fileInfo;
    }

    public IconTextView getIcMore() {
        return icMore;
    }

    public LikeButton getLikeButton() {
        return postBody.getLikeButton();
    }

    public AppTextView getLikeCount() {
        return postBody.getLikeCount();
    }

    /**
     * The play icon is clickable, and callers attach its click handling here. It shares its slot
     * with the progress wheel.
     */
    public IconTextView getPlayVideo() {
        return playVideo;
    }

    public ProgressWheel getProgressWheel() {
        return progressWheel;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }

    public ImageView getVideoThumbnail() {
        return videoThumbnail;
    }

    public AppTextView getViewCount() {
        return postBody.getViewCount();
    }
}
