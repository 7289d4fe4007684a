/*
 * Builds one chat row, entirely in code, for a message from another user. The row is a horizontal
 * LinearLayout holding a 35dp avatar, a rounded bubble of linkable text and a small info label,
 * added in that order. The constructor runs buildLayout once, which creates the children and keeps
 * them in fields. The getters hand the children to callers, which set the image and text, since
 * this class fills in none. The two static background helpers are public, so other views can reuse
 * the same shapes.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

public class IncomingMessageView extends LinearLayout {
    private ImageView userAvatar;
    /**
     * Having no access modifier, infoTx and messageTx can also be read directly by classes in this
     * package, not only through the getters.
     */
    AppTextView infoTx;
    AppLinkableTextView messageTx;

    public IncomingMessageView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        int softBlack = ContextCompat.getColor(context, R.color.softBlack);
        int mainColor = ContextCompat.getColor(context, R.color.baseColorBlue);

        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(4), NasimHelper.dpToPx(8), NasimHelper.dpToPx(4));
        setLayoutParams(layoutParams);

        userAvatar = new ImageView(context);
        LayoutParams userAvatarLayoutParams = new LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        // Bottom gravity keeps the avatar level with the last line of a tall bubble. The bubble
        // gets no gravity of its own, so it sits at the top of the row.
        userAvatarLayoutParams.gravity = Gravity.BOTTOM;
        userAvatar.setLayoutParams(userAvatarLayoutParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(userAvatar);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(NasimHelper.dpToPx(4), 0, 0, 0);


        messageTx = new AppLinkableTextView(context);
        messageTx.setPadding(NasimHelper.dpToPx(16), NasimHelper.dpToPx(8), NasimHelper.dpToPx(16), NasimHelper.dpToPx(8));
        messageTx.setLayoutParams(params);
        messageTx.setTextColor(softBlack);
        messageTx.setMinHeight(NasimHelper.dpToPx(36));
        // Caps the bubble width so the avatar, margins and info label still fit. For example, on a
        // 1080-pixel-wide display where dpToPx(120) returns 360, the text wraps at 720 pixels.
        int width = context.getResources().getDisplayMetrics().widthPixels - NasimHelper.dpToPx(120);
        messageTx.setMaxWidth(width);
        messageTx.setFontStyle(1);
        messageTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Mentions, hashtags, emails, phone numbers and URLs are each detected and drawn in the
        // base blue read above.
        messageTx.setAutoLinkModes(AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
        messageTx.setHashtagModeColor(mainColor);
        messageTx.setMentionModeColor(mainColor);
        messageTx.setEmailModeColor(mainColor);
        messageTx.setPhoneModeColor(mainColor);
        messageTx.setUrlModeColor(mainColor);
        IncomingMessageView.setMessageBackground(messageTx);
        addView(messageTx);


        // A fresh params object is required here: reusing the bubble's instance would also give
        // messageTx the bottom gravity set below, because both views would share it.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.infoTx = new AppTextView(context);
        infoTx.setPadding(NasimHelper.dpToPx(6), NasimHelper.dpToPx(2), NasimHelper.dpToPx(6), NasimHelper.dpToPx(2));
        params.gravity = Gravity.BOTTOM;
        params.setMargins(NasimHelper.dpToPx(4), 0, 0, 0);
        this.infoTx.setLayoutParams(params);
        this.infoTx.setFontStyle(3);
        this.infoTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        this.infoTx.setTextColor(blueGray);
        setInfoBackground(infoTx);
        addView(infoTx);
    }

    public static void setInfoBackground(View v) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(NasimHelper.dpToPx(16));
        // The 0x99 alpha in this ARGB string makes the light gray fill partly see-through, unlike
        // the opaque bubble fill.
        shape.setColor(Color.parseColor("#99EEEEEE"));
        v.setBackground(shape);
    }

    public static void setMessageBackground(View view) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable reads these as x,y radius pairs for the top-left, top-right,
        // bottom-right and bottom-left corners. Every corner is therefore 16dp except a 2dp
        // bottom-left one, the corner beside the bottom-aligned avatar in a left-to-right layout.
        shape.setCornerRadii(new float[]{NasimHelper.dpToPx(16), NasimHelper.dpToPx(16), NasimHelper.dpToPx(16), NasimHelper.dpToPx(16),NasimHelper.dpToPx(16), NasimHelper.dpToPx(16),NasimHelper.dpToPx(2), NasimHelper.dpToPx(2)});
        shape.setColor(Color.parseColor("#EEEEEE"));
        view.setBackground(shape);
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getInfoTx() {
        return infoTx;
    }

    public AppLinkableTextView getMessageTx() {
        return messageTx;
    }
}
