/*
 * Builds one clickable list row for a song: an 80dp square thumbnail with a play icon and a
 * circular progress wheel layered on it, the song title beside it, and a thin divider under the
 * text. buildLayout runs once from the constructor. The four views a caller must fill or animate
 * are returned by getters. The row itself is clickable and carries a bounded touch-feedback
 * foreground; the play icon is not made clickable here.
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
import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.bridetia.helper.NasimHelper.dpToPx;

public class SongItemView extends FrameLayout {

    private ImageView ringtoneBackground;
    private IconTextView playIcon;
    private ProgressWheel progressWheel;
    private AppTextView songTitle;

    public SongItemView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        setClickable(true);
        int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        int clouds = ContextCompat.getColor(context, R.color.clouds);

        FrameLayout.LayoutParams layoutParams =
                new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Index 0 is the framework's bounded selectableItemBackground, used as the row's
        // foreground.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless});
        setForeground(a.getDrawable(0));

        layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        LinearLayout contentRow = new LinearLayout(context);
        contentRow.setLayoutParams(layoutParams);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        // Left gravity combined with the add order puts the thumbnail first and the title after
        // it, both vertically centered.
        contentRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(contentRow);

        FrameLayout ringtoneContainer = new FrameLayout(context);
        // The container's fixed 80dp square sets the row's height, since the title only wraps its
        // content.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(dpToPx(80), dpToPx(80));
        mLayoutParams.gravity = Gravity.CENTER;
        ringtoneContainer.setLayoutParams(mLayoutParams);
        contentRow.addView(ringtoneContainer);

        ringtoneBackground = new ImageView(context);
        ringtoneBackground.setLayoutParams(mLayoutParams);
        ringtoneBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 1dp padding leaves a thin inset around the cover inside its 80dp box.
        ringtoneBackground.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
        ringtoneContainer.addView(ringtoneBackground);

        // The play icon and the progress wheel share these 80dp centered params, so both sit
        // exactly over the thumbnail.
        FrameLayout.LayoutParams mLayoutParam = new FrameLayout.LayoutParams(dpToPx(80), dpToPx(80), Gravity.CENTER);
        mLayoutParam.gravity = Gravity.CENTER;
        playIcon = new IconTextView(context);
        playIcon.setLayoutParams(mLayoutParam);
        // The 1dp left padding shifts the play glyph slightly to the right within its centered
        // box.
        playIcon.setPadding(dpToPx(1), 0, 0, 0);
        playIcon.setTextColor(Color.parseColor("#FFFFFF"));
        playIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        playIcon.setText("{mdi-play}");
        playIcon.setGravity(Gravity.CENTER);
        ringtoneContainer.addView(playIcon);

        progressWheel = new ProgressWheel(context);
        progressWheel.setLayoutParams(mLayoutParam);
        progressWheel.setLinearProgress(false);
        progressWheel.setBarColor(Color.parseColor("#FFFFFF"));
        progressWheel.setRimColor(Color.parseColor("#00FFFFFF"));
        progressWheel.setBarWidth(dpToPx(4));
        progressWheel.setCircleRadius(dpToPx(43));
        // No visibility is set, so the wheel is shown from the start; a caller hides or shows it
        // through getProgressWheel.
        ringtoneContainer.addView(progressWheel);

        songTitle = new AppTextView(context);
        mLayoutParams = new LinearLayout.LayoutParams
                (WRAP_CONTENT, WRAP_CONTENT);
        mLayoutParams.setMargins(dpToPx(8), 0, dpToPx(8), 0);
        songTitle.setLayoutParams(mLayoutParams);
        songTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        songTitle.setTextColor(softBlack);
        // This adds 5dp of extra space between lines with a multiplier of 1, so a multi-line title
        // gets a fixed extra gap.
        songTitle.setLineSpacing(dpToPx(5), 1);
        songTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        songTitle.setFontStyle(1);
        contentRow.addView(songTitle);
        // The only read from the array was the foreground drawable near the top, so the array can
        // be recycled here.
        a.recycle();

        View splitter = new View(context);
        splitter.setBackgroundColor(clouds);
        layoutParams = new FrameLayout.LayoutParams(
                MATCH_PARENT, dpToPx(1));
        layoutParams.gravity = Gravity.BOTTOM;
        // The 96dp left margin equals 8dp row margin + 80dp thumbnail + 8dp title margin, so the
        // divider starts under the title's left edge. The 8dp right margin matches the row's own
        // right margin.
        layoutParams.setMargins(dpToPx(96), 0, dpToPx(8), 0);
        splitter.setLayoutParams(layoutParams);
        addView(splitter);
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

    public AppTextView getSongTitle() {
        return songTitle;
    }
}
