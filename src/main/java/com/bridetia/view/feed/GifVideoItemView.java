/*
 * Builds the gif feed card again, with a VideoView layered over the thumbnail, and exposes every
 * child through getters so that calling code can bind data and drive playback. A 300dp rounded
 * card is centred in the outer LinearLayout and holds three parts: a header row, a FrameLayout of
 * media layers, and a PostBodyView footer. The media layers are drawn in the order they are added:
 * thumbnail, video, play button, type label, file info, a hidden progress wheel, the menu icon and
 * a covering gradient. Five getters pass through to the footer. setVideoView changes only the
 * field that getVideoView returns.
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

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.joanzapata.iconify.widget.IconTextView;
import com.like.LikeButton;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * <p/>
 * A feed item like {@link GifItemView} that also has a videoView over the thumbnail.
 */
public class GifVideoItemView extends LinearLayout {

    /**
     * Set once in buildLayout; only videoView can be replaced later, through setVideoView.
     */
    private IconTextView playGif;
    private ImageView gifThumbnail, userAvatar;
    private VideoView videoView;
    private ProgressWheel progressWheel;
    private AppTextView fileInfo, date, userName;
    private IconTextView icMore;
    private PostBodyView footer;

    /**
     * Every field is assigned before the constructor returns.
     */
    public GifVideoItemView(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * Builds the children in sequence. In the media FrameLayout, a later child is drawn above an
     * earlier one.
     */
    private void buildLayout(Context context) {
        LayoutParams wrapParentParams, parentParams, itemParams;

        wrapParentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        // Full width, with an 8dp bottom margin separating this card from the next.
        wrapParentParams.setMargins(0, 0, 0, NasimHelper.dpToPx(8));
        setLayoutParams(wrapParentParams);

        LinearLayout parent = new LinearLayout(context);
        NasimHelper.setRoundedWhiteBackground(parent);
        addView(parent);

        int layoutTextColor = ContextCompat.getColor(context, R.color.softBlack);
        int layoutDateColor = ContextCompat.getColor(context, R.color.blueGray);
        int white = ContextCompat.getColor(context, R.color.white);

        // A fixed 300dp card width; the outer CENTER gravity centres the card horizontally.
        parentParams = new LayoutParams(NasimHelper.dpToPx(300), LayoutParams.WRAP_CONTENT);
        parentParams.setMargins(NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(4));
        parent.setLayoutParams(parentParams);

        // One theme attribute, read once at index 0 for icMore's background and recycled at the
        // end of the method.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});

        parent.setOrientation(VERTICAL);

        LinearLayout mainView = new LinearLayout(context);
        mainView.setOrientation(LinearLayout.HORIZONTAL);
        mainView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Header row margins are 8dp on the left, top and right, and 5dp below.
        itemParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(5));
        mainView.setLayoutParams(itemParams);
        parent.addView(mainView);

        date = new AppTextView(context);
        date.setPadding(NasimHelper.dpToPx(2), 0, 0, NasimHelper.dpToPx(2));
        date.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        date.setFontStyle(3);
        date.setTextColor(layoutDateColor);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        mainView.addView(date);

        // Weight 1 lets userName absorb the spare width, so date and avatar end up at the two ends
        // of the row.
        itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.weight = 1;

        userName = new AppTextView(context);
        userName.setLayoutParams(itemParams);
        userName.setPadding(NasimHelper.dpToPx(8), 0, NasimHelper.dpToPx(8), NasimHelper.dpToPx(2));
        userName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        userName.setFontStyle(2);
        userName.setTextColor(layoutTextColor);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mainView.addView(userName);

        userAvatar = new ImageView(context);
        itemParams = new LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        userAvatar.setLayoutParams(itemParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainView.addView(userAvatar);

        FrameLayout contentView = new FrameLayout(context);
        // The third argument is the LinearLayout weight; the frame has 5dp side margins and centre
        // gravity.
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 17);
        itemParams.setMargins(NasimHelper.dpToPx(5), 0, NasimHelper.dpToPx(5), 0);
        itemParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(itemParams);
        parent.addView(contentView);

        gifThumbnail = new ImageView(context);
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, NasimHelper.dpToPx(200));
        gifThumbnail.setLayoutParams(itemParams);
        gifThumbnail.setPadding(NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2));
        // FIT_XY stretches the thumbnail to the full 200dp area inside 2dp padding, ignoring its
        // aspect ratio.
        gifThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        contentView.addView(gifThumbnail);

        videoView = new VideoView(context);
        // Reuses the thumbnail's params object, so both are 200dp tall and stacked in the same
        // spot with the video on top. Editing those params changes both views.
        videoView.setLayoutParams(itemParams);
        videoView.setPadding(NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2), NasimHelper.dpToPx(2));
        // Tells the ExoMedia view not to release its player when it leaves the window, so
        // releasing the player is up to the code that drives it.
        videoView.setReleaseOnDetachFromWindow(false);

        contentView.addView(videoView);

        // A 70dp centred square shared by playGif and progressWheel; a change to it moves both.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(NasimHelper.dpToPx(70), NasimHelper.dpToPx(70));
        frameParams.gravity = Gravity.CENTER;

        playGif = new IconTextView(context);
        playGif.setLayoutParams(frameParams);
        playGif.setClickable(true);
        playGif.setTextColor(Color.parseColor("#FFFFFF"));
        playGif.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        // Iconify swaps the braced key for its glyph, drawn white on a translucent circle.
        playGif.setText("{wi_stars}");
        playGif.setBackgroundResource(R.drawable.circle_translucent);
        playGif.setGravity(Gravity.CENTER);

        contentView.addView(playGif);

        // A type label fixed to the bottom-right with 8dp margins; it has no field or getter.
        AppTextView fileType = new AppTextView(context);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        textParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8));
        fileType.setLayoutParams(textParams);
        fileType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        fileType.setTextColor(white);
        fileType.setText("گیف");
        fileType.setFontStyle(3);
        fileType.setPadding(NasimHelper.dpToPx(6), NasimHelper.dpToPx(4), NasimHelper.dpToPx(6), NasimHelper.dpToPx(4));

        contentView.addView(fileType);

        // Applies the shared label background after the label has joined the frame.
        PostBodyView.setFileInfoBackground(fileType);

        // Bottom-left label whose text is set by callers through getFileInfo.
        fileInfo = new AppTextView(context);
        FrameLayout.LayoutParams fileInfoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fileInfoParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        fileInfoParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8), NasimHelper.dpToPx(8));
        fileInfo.setLayoutParams(fileInfoParams);
        fileInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        fileInfo.setTextColor(white);
        fileInfo.setFontStyle(3);
        fileInfo.setPadding(NasimHelper.dpToPx(6), NasimHelper.dpToPx(4), NasimHelper.dpToPx(6), NasimHelper.dpToPx(4));

        contentView.addView(fileInfo);
        PostBodyView.setFileInfoBackground(fileInfo);

        progressWheel = new ProgressWheel(context);

        // A white bar on a transparent rim, 3dp wide with a 45dp circle radius.
        progressWheel.setBarColor(Color.parseColor("#FFFFFF"));
        progressWheel.setRimColor(Color.parseColor("#00FFFFFF"));
        progressWheel.setBarWidth(NasimHelper.dpToPx(3));

        progressWheel.setLayoutParams(frameParams);
        progressWheel.setCircleRadius(NasimHelper.dpToPx(45));
        // Hidden and taking no space until a caller changes its visibility.
        progressWheel.setVisibility(View.GONE);
        contentView.addView(progressWheel);

        icMore = new IconTextView(context);
        // Menu icon in white with a 1dp dark shadow and the borderless selectable background read
        // from the theme.
        icMore.setShadowLayer(NasimHelper.dpToPx(1), 0, 0, layoutTextColor);
        icMore.setText("{mdi-dots-vertical}");
        icMore.setBackground(a.getDrawable(0));
        icMore.setGravity(Gravity.CENTER);

        // 25 by 35dp with 4dp left and top margins. With no gravity set, the frame places it
        // top-start.
        itemParams = new LayoutParams(NasimHelper.dpToPx(25), NasimHelper.dpToPx(35));
        itemParams.setMargins(NasimHelper.dpToPx(4), NasimHelper.dpToPx(4), 0, 0);
        icMore.setLayoutParams(itemParams);

        icMore.setTextColor(Color.parseColor("#FFFFFF"));
        icMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        icMore.setClickable(true);
        contentView.addView(icMore);

        // Without params, the FrameLayout default makes it fill the frame, and being added last it
        // covers the video and every other layer.
        ImageView gradient = new ImageView(context);
        NasimHelper.setRoundedBorderBackground(gradient);
        contentView.addView(gradient);

        // Footer is added last, so it sits below the media frame.
        footer = new PostBodyView(context);
        parent.addView(footer);

        // Recycled after the array's single read for icMore.
        a.recycle();
    }

    /**
     * Delegates to the footer, which owns the counters and post text.
     */
    public AppTextView getCommentCount() {
        return footer.getCommentCount();
    }

    public AppTextView getDate() {
        return date;
    }

    public AppLinkableTextView getDescription() {
        return footer.getDescription();
    }

    public AppTextView getFileInfo() {
        return fileInfo;
    }

    public ImageView getGifThumbnail() {
        return gifThumbnail;
    }

    public IconTextView getIcMore() {
        return icMore;
    }

    public LikeButton getLikeButton() {
        return footer.getLikeButton();
    }

    public AppTextView getLikeCount() {
        return footer.getLikeCount();
    }

    public IconTextView getPlayGif() {
        return playGif;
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

    /**
     * Returns the player added in buildLayout, or whatever setVideoView last stored.
     */
    public VideoView getVideoView() {
        return videoView;
    }

    public AppTextView getViewCount() {
        return footer.getViewCount();
    }

    /**
     * Swaps only the stored reference. contentView keeps the child added in buildLayout, so a view
     * passed here is not placed on screen by this class.
     */
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }
}
