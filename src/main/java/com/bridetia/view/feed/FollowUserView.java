/*
 * Builds a fixed-width suggestion card for a user: a round avatar on top, then the user's name,
 * then a short context line in a muted color, and a follow button at the bottom, all stacked and
 * centered on a rounded white background. The card sets no user data itself. Callers load the
 * avatar and texts and attach a click handler through the getters.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;

import static com.bridetia.helper.NasimHelper.dpToPx;
import static com.bridetia.helper.NasimHelper.setRoundedWhiteBackground;

public class FollowUserView extends LinearLayout {

    private ImageView userAvatar;
    private AppTextView userName;
    private AppTextView fromUser;
    private AppTextView btnFollow;

    public FollowUserView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        setRoundedWhiteBackground(this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int softBlackColor = ContextCompat.getColor(context, R.color.softBlack);
        int blueGrayColor = ContextCompat.getColor(context, R.color.blueGray);

        // Every card is 150dp wide with a 4dp margin on each side, so in a horizontal list each
        // one takes 158dp of row width; its height follows the content.
        LayoutParams rootLayoutParams = new LayoutParams(dpToPx(150), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        setLayoutParams(rootLayoutParams);

        userAvatar = new ImageView(context);
        LayoutParams userAvatarLayoutParams = new LayoutParams(dpToPx(70), dpToPx(70));
        userAvatarLayoutParams.setMargins(0, dpToPx(16), 0, 0);
        userAvatar.setLayoutParams(userAvatarLayoutParams);
        // The gray circle shows as the avatar's background until an image is loaded. CENTER_CROP
        // fills the 70dp square by cropping the image rather than shrinking it to fit.
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(userAvatar);

        userName = new AppTextView(context);
        // One line for the name and at most two for the context line keep the cards in one list
        // close to the same height.
        userName.setMaxLines(1);
        userName.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
        userName.setGravity(Gravity.CENTER);
        userName.setFontStyle(2);
        userName.setTextColor(softBlackColor);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        addView(userName);

        fromUser = new AppTextView(context);
        fromUser.setMaxLines(2);
        fromUser.setPadding(dpToPx(4), 0, dpToPx(4), dpToPx(8));
        fromUser.setGravity(Gravity.CENTER);
        fromUser.setFontStyle(1);
        fromUser.setTextColor(blueGrayColor);
        fromUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        addView(fromUser);

        btnFollow = new AppTextView(context);
        // The button has a fixed 90 by 35dp size and a fixed label. Its 16dp bottom margin mirrors
        // the 16dp top margin above the avatar.
        LayoutParams btnFollowLayoutParams = new LayoutParams(dpToPx(90), dpToPx(35));
        btnFollowLayoutParams.setMargins(0, 0, 0, dpToPx(16));
        btnFollow.setLayoutParams(btnFollowLayoutParams);
        btnFollow.setFontStyle(1);
        btnFollow.setGravity(Gravity.CENTER);
        btnFollow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        btnFollow.setTextColor(ContextCompat.getColor(context, R.color.white));
        btnFollow.setText("دنبال\u200c کردن");
        btnFollow.setBackgroundResource(R.drawable.button_background_accent);
        addView(btnFollow);
    }

    public AppTextView getBtnFollow() {
        return btnFollow;
    }

    public AppTextView getFromUser() {
        return fromUser;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }
}
