package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;

import static com.bridetia.helper.NasimHelper.dpToPx;

/**
 * Conversation row: a text column with name/date and last-message/unread lines, then the avatar at
 * the right.
 */
public class ConversationView extends FrameLayout {

    private ImageView userAvatar;
    private AppTextView userName;
    private AppTextView date;
    private AppTextView lastMessage;
    private AppTextView unreadCount;

    public ConversationView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        // Clickable so the foreground selectable drawable shows a pressed state.
        setClickable(true);
        int softBlackColor = ContextCompat.getColor(context, R.color.softBlack);
        int blueGrayColor = ContextCompat.getColor(context, R.color.blueGray);
        int colorPrimaryColor = ContextCompat.getColor(context, R.color.baseColorBlue);
        int whiteColor = ContextCompat.getColor(context, R.color.white);
        int cloudsColor = ContextCompat.getColor(context, R.color.clouds);


        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Only index 0 is read. The array is recycled at the end of buildLayout.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground, R.attr.selectableItemBackgroundBorderless});
        setForeground(array.getDrawable(0));

        FrameLayout.LayoutParams conversationLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        conversationLayoutParams.setMargins(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(12));

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rootLayout.setLayoutParams(conversationLayoutParams);
        addView(rootLayout);

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column fill the width left of the fixed 55dp avatar.
        rootLayoutParams.weight = 1;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(rootLayoutParams);
        rootLayout.addView(linearLayout);

        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout dateLayout = new LinearLayout(context);
        dateLayout.setLayoutParams(dateParams);
        dateLayout.setPadding(dpToPx(2), 0, dpToPx(8), 0);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearLayout.addView(dateLayout);

        // The date is added first and wraps its text, so it stays at the left of its row.
        date = new AppTextView(context);
        date.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        date.setTextColor(blueGrayColor);
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        date.setFontStyle(3);
        dateLayout.addView(date);

        // A fresh params instance for the name. MATCH_PARENT fills the rest of the row after the
        // date, and right gravity puts the text at the right end.
        rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userName = new AppTextView(context);
        userName.setLayoutParams(rootLayoutParams);
        userName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        userName.setFontStyle(2);
        userName.setTextColor(softBlackColor);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        dateLayout.addView(userName);


        LinearLayout.LayoutParams lastMessageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout lastMessageLayout = new LinearLayout(context);
        lastMessageLayout.setLayoutParams(lastMessageLayoutParams);
        lastMessageLayout.setPadding(dpToPx(2), 0, dpToPx(8), 0);
        lastMessageLayout.setOrientation(LinearLayout.HORIZONTAL);
        lastMessageLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearLayout.addView(lastMessageLayout);


        // A 25dp height plus a 25dp minimum width makes at least a square badge; longer counts
        // widen it, with 4dp side padding.
        LinearLayout.LayoutParams unreadCountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(25));
        unreadCount = new AppTextView(context);
        unreadCount.setLayoutParams(unreadCountParams);
        unreadCount.setGravity(Gravity.CENTER);
        unreadCount.setPadding(dpToPx(4), 0, dpToPx(4), 0);
        unreadCount.setTextColor(whiteColor);
        unreadCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        unreadCount.setFontStyle(3);
        unreadCount.setMinWidth(dpToPx(25));
        unreadCount.setBackgroundResource(R.drawable.unread_count_background);
        lastMessageLayout.addView(unreadCount);

        LinearLayout.LayoutParams lastMessageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the last message all space right of the badge. maxLines 1 keeps the row
        // height fixed.
        lastMessageParams.weight = 1;
        lastMessage = new AppTextView(context);
        lastMessage.setLayoutParams(lastMessageParams);
        lastMessage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        lastMessage.setTextColor(colorPrimaryColor);
        lastMessage.setMaxLines(1);
        lastMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        lastMessage.setFontStyle(1);
        lastMessageLayout.addView(lastMessage);

        FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(dpToPx(55), dpToPx(55));
        userAvatar = new ImageView(context);
        userAvatar.setLayoutParams(avatarLayoutParams);
        userAvatar.setBackgroundResource(R.drawable.circle_gray);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added last, so the avatar ends the horizontal row at the right.
        rootLayout.addView(userAvatar);

        View divider = new View(context);
        divider.setBackgroundColor(cloudsColor);
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        dividerParams.gravity= Gravity.BOTTOM;
        // The 76dp right inset keeps the divider out of the avatar column (16dp margin plus a 55dp
        // avatar).
        dividerParams.setMargins(dpToPx(10),0,dpToPx(76),0);
        divider.setLayoutParams(dividerParams);
        addView(divider);

        // Recycled only after getDrawable(0), the last read from the array.
        array.recycle();
    }

    public AppTextView getDate() {
        return date;
    }

    public AppTextView getLastMessage() {
        return lastMessage;
    }

    public AppTextView getUnreadCount() {
        return unreadCount;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public AppTextView getUserName() {
        return userName;
    }
}
