/*
 * Builds, in code, a full-width clickable row with an avatar, a name and a button, and exposes
 * those three children through getters for another class to fill and wire up. The constructor runs
 * buildLayout once. That method lays the row out inside a margined horizontal LinearLayout and
 * draws a thin divider along the bottom of the frame.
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

import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppTextView;

public class UserFollowView extends FrameLayout {

    private AppTextView userName,btnFollow;
    private ImageView userAvatar;

    public UserFollowView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {

         // Being clickable, together with the foreground set below, makes the whole row show the
         // theme's touch feedback drawn over its children.
         setClickable(true);
         int softBlack = ContextCompat.getColor(context, R.color.softBlack);
         int clouds = ContextCompat.getColor(context, R.color.clouds);



        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Index 0 is the platform selectableItemBackground, used as the foreground below. The
        // array is recycled at the end of this method.
        TypedArray attr = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless});
        setForeground(attr.getDrawable(0));

        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayoutParams.setMargins(NasimHelper.dpToPx(16), NasimHelper.dpToPx(12), NasimHelper.dpToPx(16), NasimHelper.dpToPx(12));
        LinearLayout mainPar = new LinearLayout(context);
        mainPar.setLayoutParams(mainLayoutParams);
        mainPar.setOrientation(LinearLayout.HORIZONTAL);
        // Children are added left to right: button, name, then avatar. The name's weight 1 pushes
        // the button to the left end and the avatar to the right end.
        mainPar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(mainPar);


        btnFollow = new AppTextView(context);
        LayoutParams btnFollowParams = new LayoutParams(NasimHelper.dpToPx(80), NasimHelper.dpToPx(35));
        btnFollow.setLayoutParams(btnFollowParams);
        btnFollow.setPadding(0, 0, 0, 0);
        btnFollow.setFontStyle(1);
        btnFollow.setGravity(Gravity.CENTER);
        btnFollow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        btnFollow.setTextColor(ContextCompat.getColor(context, R.color.white));
        // The label text is fixed here in code rather than taken from a string resource.
        btnFollow.setText("\u062f\u0646\u0628\u0627\u0644\u200c \u06a9\u0631\u062f\u0646");
        btnFollow.setBackgroundResource(R.drawable.button_background_accent);
        mainPar.addView(btnFollow);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.weight=1;
        userName = new AppTextView(context);
        userName.setPadding(NasimHelper.dpToPx(2), 0, NasimHelper.dpToPx(8), 0);
        userName.setLayoutParams(params);
        userName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        userName.setFontStyle(2);
        userName.setTextColor(softBlack);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mainPar.addView(userName);

        LayoutParams picParams = new LayoutParams(NasimHelper.dpToPx(50), NasimHelper.dpToPx(50));
        userAvatar = new ImageView(context);
        userAvatar.setLayoutParams(picParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainPar.addView(userAvatar);


        // A line NasimHelper.dpToPx(1) tall, pinned to the bottom of the frame. Its 76 right
        // margin is the row's 16 margin plus the 50 avatar plus 10, so the line stops 10 short of
        // the avatar's left edge.
        View divider = new View(context);
        divider.setBackgroundColor(clouds);
        LayoutParams dParams = new LayoutParams(LayoutParams.MATCH_PARENT, NasimHelper.dpToPx(1));
        dParams.gravity = Gravity.BOTTOM;
        dParams.setMargins(NasimHelper.dpToPx(10), 0, NasimHelper.dpToPx(76), 0);
        divider.setLayoutParams(dParams);
        addView(divider);




        attr.recycle();


    }

    /**
     * Returned as the live view, so callers attach its click handling and change its text or
     * background on it directly.
     */
    public AppTextView getBtnFollow() {
        return btnFollow;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }

}
