/*
 * Builds a comment row in code with three parts, left to right: an avatar, a rounded bubble, and a
 * column of two round icon buttons. The bubble stacks a header line (date, then user name), a
 * reply line and linkable comment text, all aligned to the right. The constructor runs buildLayout
 * once, which keeps the views callers need in fields for the getters to hand out. Nothing here
 * sets their text, images or click listeners. The maxWidth computed first bounds both the comment
 * text and the user name.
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

import com.joanzapata.iconify.widget.IconTextView;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.bridetia.R;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.customView.AppLinkableTextView;
import com.bridetia.view.customView.AppTextView;

public class OwnCommentView extends LinearLayout {

    private ImageView userAvatar;
    private AppTextView date;
    private IconTextView reply, icMore;
    private AppTextView userName;
    private AppTextView replyText;
    /**
     * Having no access modifier, commentText can be read directly by classes in this package as
     * well as through getCommentText.
     */
    AppLinkableTextView commentText;

    public OwnCommentView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        // Shared width budget: the screen width minus 130dp for the avatar, buttons and margins.
        // For example, on a 1080-pixel display where dpToPx(130) returns 390, the comment wraps at
        // 690 pixels.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels - NasimHelper.dpToPx(130);

        int mainColor = ContextCompat.getColor(context, R.color.baseColorBlue);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);
        int softBlack = ContextCompat.getColor(context, R.color.softBlack);

        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Bottom gravity on the row pins the avatar, the bubble and the button column to its
        // bottom edge. Short children then line up with the last line of a tall bubble.
        setGravity(Gravity.BOTTOM | Gravity.LEFT);
        layoutParams.setMargins(NasimHelper.dpToPx(8), NasimHelper.dpToPx(4), NasimHelper.dpToPx(8), NasimHelper.dpToPx(4));
        setLayoutParams(layoutParams);


        userAvatar = new ImageView(context);
        LayoutParams userAvatarLayoutParams = new LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        userAvatarLayoutParams.gravity = Gravity.BOTTOM;
        userAvatar.setLayoutParams(userAvatarLayoutParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(userAvatar);


        // The bubble is drawn by this padded vertical container rather than by any text view. That
        // way the header, reply line and comment all share one shape, with 12dp of padding on
        // every side.
        LayoutParams textContainerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textContainerLayoutParams.setMargins(NasimHelper.dpToPx(8), 0, 0, 0);
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setPadding(NasimHelper.dpToPx(12), NasimHelper.dpToPx(12), NasimHelper.dpToPx(12), NasimHelper.dpToPx(12));
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.LEFT);
        textContainer.setLayoutParams(textContainerLayoutParams);
        addView(textContainer);
        setMessageBackground(textContainer);


        LinearLayout commentInfo = new LinearLayout(context);
        commentInfo.setOrientation(LinearLayout.HORIZONTAL);
        // The date is added before the name, so in a left-to-right layout it sits just left of the
        // name. Right gravity pushes both toward the bubble's right edge.
        commentInfo.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LayoutParams infoLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLayoutParams.gravity = Gravity.RIGHT;
        commentInfo.setLayoutParams(infoLayoutParams);
        textContainer.addView(commentInfo);


        date = new AppTextView(context);
        date.setPadding(NasimHelper.dpToPx(8), 0, NasimHelper.dpToPx(8), 0);
        date.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        date.setFontStyle(3);
        date.setTextColor(blueGray);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        commentInfo.addView(date);

        LayoutParams userNameL = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userName = new AppTextView(context);
        userName.setLayoutParams(userNameL);
        userName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        userName.setFontStyle(2);
        userName.setTextColor(softBlack);
        // The name gets 90dp less than the comment's cap, leaving room for the date in the same
        // row. In the 1080-pixel example where dpToPx(90) returns 270, the name stops at 420
        // pixels.
        userName.setMaxWidth(maxWidth - NasimHelper.dpToPx(90));
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        commentInfo.addView(userName);


        LayoutParams replyTextL = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        replyTextL.gravity = Gravity.RIGHT;
        replyText = new AppTextView(context);
        replyText.setLayoutParams(replyTextL);
        replyText.setFontStyle(2);
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        replyText.setTextColor(mainColor);
        // The reply line sits between the header and the comment, drawn in the base blue with the
        // header's font style.
        textContainer.addView(replyText);


        LayoutParams commentL = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        commentL.gravity = Gravity.RIGHT;
        commentText = new AppLinkableTextView(context);
        commentText.setLayoutParams(commentL);
        commentText.setTextColor(softBlack);
        commentText.setFontStyle(1);
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        commentText.setMaxWidth(maxWidth);
        // Uses the same five link modes as the incoming message bubble, each coloured with the
        // base blue.
        commentText.setAutoLinkModes(AutoLinkMode.MODE_MENTION, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_EMAIL, AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
        commentText.setHashtagModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setMentionModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setEmailModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setPhoneModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        commentText.setUrlModeColor(ContextCompat.getColor(context, R.color.baseColorBlue));
        textContainer.addView(commentText);


        // This right-hand column stacks the two buttons vertically, 4dp from the bubble.
        LayoutParams buttonHolderP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonHolderP.setMargins(NasimHelper.dpToPx(4), 0, 0, 0);
        LinearLayout buttonHolder = new LinearLayout(context);
        buttonHolder.setOrientation(LinearLayout.VERTICAL);
        buttonHolder.setLayoutParams(buttonHolderP);
        addView(buttonHolder);


        icMore = new IconTextView(context);
        // IconTextView swaps a braced token for a glyph from an icon set registered with Iconify.
        // This button uses the mdi- prefix and the reply button uses md-, so each token needs its
        // own set registered.
        icMore.setText("{mdi-dots-vertical}");
        setInfoBackground(icMore);
        icMore.setGravity(Gravity.CENTER);
        LayoutParams moreL = new LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        // The 4dp bottom margin separates this button from the reply button stacked below it.
        moreL.setMargins(0, 0, 0, NasimHelper.dpToPx(4));
        moreL.gravity = Gravity.BOTTOM;
        icMore.setLayoutParams(moreL);
        icMore.setTextColor(softBlack);
        icMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        buttonHolder.addView(icMore);


        reply = new IconTextView(context);
        reply.setText("{md-reply}");
        setInfoBackground(reply);
        reply.setGravity(Gravity.CENTER);
        LayoutParams replyParams = new LayoutParams(NasimHelper.dpToPx(35), NasimHelper.dpToPx(35));
        replyParams.gravity = Gravity.BOTTOM;
        reply.setLayoutParams(replyParams);
        reply.setTextColor(softBlack);
        reply.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        buttonHolder.addView(reply);
    }

    public static void setInfoBackground(View view) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // An 18dp radius is more than half of the 35dp button side, so GradientDrawable limits it
        // and the icon buttons draw as circles. The fill here is opaque, unlike
        // IncomingMessageView's translucent info background.
        shape.setCornerRadius(NasimHelper.dpToPx(18));
        shape.setColor(Color.parseColor("#EEEEEE"));
        view.setBackground(shape);
    }

    public static void setMessageBackground(View view) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Same corner layout as IncomingMessageView.setMessageBackground: 16dp on every corner
        // except a 2dp bottom-left corner, which sits beside the bottom-aligned avatar.
        shape.setCornerRadii(new float[]{NasimHelper.dpToPx(16), NasimHelper.dpToPx(16), NasimHelper.dpToPx(16), NasimHelper.dpToPx(16),NasimHelper.dpToPx(16), NasimHelper.dpToPx(16),NasimHelper.dpToPx(2), NasimHelper.dpToPx(2)});
        shape.setColor(Color.parseColor("#EEEEEE"));
        view.setBackground(shape);
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getDate() {
        return date;
    }

    public IconTextView getReply() {
        return reply;
    }

    public IconTextView getIcMore() {
        return icMore;
    }

    public AppTextView getUserName() {
        return userName;
    }

    public AppTextView getReplyText() {
        return replyText;
    }

    public AppLinkableTextView getCommentText() {
        return commentText;
    }
}
