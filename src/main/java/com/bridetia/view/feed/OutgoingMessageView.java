/*
 * Builds one right-aligned chat bubble for a message the user sent. It holds a small rounded info
 * label and, to the right of it, a blue bubble with the message text, in which mentions, hashtags,
 * emails, phone numbers and URLs become links. buildLayout runs once from the constructor and
 * keeps the two text views in package-visible fields that the getters return. The two static
 * background helpers accept any View, so the same label and bubble styling can be applied outside
 * this class.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.luseen.autolinklibrary.AutoLinkMode.MODE_EMAIL;
import static com.luseen.autolinklibrary.AutoLinkMode.MODE_HASHTAG;
import static com.luseen.autolinklibrary.AutoLinkMode.MODE_MENTION;
import static com.luseen.autolinklibrary.AutoLinkMode.MODE_PHONE;
import static com.luseen.autolinklibrary.AutoLinkMode.MODE_URL;
import static com.bridetia.helper.NasimHelper.dpToPx;

public class OutgoingMessageView extends LinearLayout {

    AppTextView infoTx;
    AppLinkableTextView messageTx;

    public OutgoingMessageView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        int white = ContextCompat.getColor(context, R.color.white);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        int softBlack = ContextCompat.getColor(context, R.color.softBlack);

        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Right gravity pushes both children to the trailing edge. Because infoTx is added first,
        // it sits just to the left of the bubble.
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The 8dp side margins keep the bubble off the screen edge, and the 4dp top and bottom
        // margins space consecutive messages.
        linearLayoutParams.setMargins(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        setLayoutParams(linearLayoutParams);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams
                (WRAP_CONTENT, WRAP_CONTENT);


        infoTx = new AppTextView(context);
        infoTx.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
        // Bottom gravity keeps the info label level with the bubble's lower edge when a long
        // message makes the bubble taller. The 4dp right margin sets the gap between the label and
        // the bubble.
        mLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mLayoutParams.setMargins(0, 0, dpToPx(4), 0);
        infoTx.setLayoutParams(mLayoutParams);
        infoTx.setFontStyle(3);
        infoTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        infoTx.setTextColor(blueGray);
        setInfoBackground(infoTx);
        addView(infoTx);

        // A fresh params object is needed here, because the previous one carries infoTx's gravity
        // and margin.
        mLayoutParams = new LinearLayout.LayoutParams
                (WRAP_CONTENT, WRAP_CONTENT);
        messageTx = new AppLinkableTextView(context);
        messageTx.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        messageTx.setLayoutParams(mLayoutParams);
        messageTx.setTextColor(white);
        // The 36dp minimum keeps a one-line bubble at least that tall.
        messageTx.setMinHeight(dpToPx(36));
        messageTx.setFontStyle(1);
        messageTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Each mode listed here gets its own link color below. All of them use softBlack, so links
        // stand out from the white body text.
        messageTx.addAutoLinkMode( MODE_MENTION, MODE_HASHTAG, MODE_EMAIL,
                MODE_PHONE,
                MODE_URL);
        messageTx.setHashtagModeColor(softBlack);
        messageTx.setMentionModeColor(softBlack);
        messageTx.setEmailModeColor(softBlack);
        messageTx.setPhoneModeColor(softBlack);
        messageTx.setUrlModeColor(softBlack);
        setMessageBackground(messageTx);
        addView(messageTx);

    }

    public static void setInfoBackground(View view) {
        // A 16dp radius on every corner gives a short label a pill shape.
        int mRadius = dpToPx(16);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(mRadius);
        gd.setColor(Color.parseColor("#99EEEEEE"));
        view.setBackground(gd);
    }

    public static void setMessageBackground(View view) {
        // GradientDrawable reads these eight values as x/y radius pairs for the top-left,
        // top-right, bottom-right and bottom-left corners. Here the bottom-right pair is 2dp and
        // the others are 16dp, so the bubble has one nearly square corner.
        float[] rad = {
                dpToPx(16),
                dpToPx(16),
                dpToPx(16),
                dpToPx(16),

                dpToPx(2),
                dpToPx(2),

                dpToPx(16),
                dpToPx(16)};
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(rad);
        gd.setColor(Color.parseColor("#108BF3"));
        view.setBackground(gd);
    }

    public AppTextView getInfoTx() {
        return infoTx;
    }

    public AppLinkableTextView getMessageTx() {
        return messageTx;
    }
}
