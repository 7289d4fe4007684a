/*
 * Builds a titled block that frames a horizontal list between two 300dp divider lines. The block
 * attaches no adapter; the caller gets the list through getRvUsers and sets one on it.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;

import static com.bridetia.helper.NasimHelper.dpToPx;

public class PlaceholderItemView extends LinearLayout {

    RecyclerView rvUsers;

    public PlaceholderItemView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int softBlackColor = ContextCompat.getColor(context, R.color.softBlack);
        int cloudsColor = ContextCompat.getColor(context, R.color.clouds);


        LayoutParams dividerParam = new LayoutParams(dpToPx(300), dpToPx(1));
        dividerParam.setMargins(0, dpToPx(8), 0, 0);
        View divider = new View(context);
        divider.setBackgroundColor(cloudsColor);
        divider.setLayoutParams(dividerParam);
        addView(divider);

        AppTextView placeholderTitleField = new AppTextView(context);
        placeholderTitleField.setMaxLines(1);
        placeholderTitleField.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        placeholderTitleField.setGravity(Gravity.CENTER);
        placeholderTitleField.setFontStyle(2);
        placeholderTitleField.setText("پیشنهادی برای شما");
        placeholderTitleField.setTextColor(softBlackColor);
        placeholderTitleField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        addView(placeholderTitleField);

        // side padding that lines the list up with the 300dp dividers
        int sidePadding = ((context.getResources().getDisplayMetrics().widthPixels - dpToPx(300)) / 2) - dpToPx(4);
        // Example: on a 1080px-wide screen where dpToPx(300) gives 900 and dpToPx(4) gives 12, the
        // padding is (1080 - 900) / 2 - 12 = 78px per side. The value goes negative when the
        // screen is narrower than 308dp.
        rvUsers = new RecyclerView(context);
        rvUsers.setItemAnimator(null);
        // Reverse layout on a horizontal manager places the first item at the right end, and the
        // list scrolls toward the left.
        rvUsers.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, true));
        rvUsers.setPadding(sidePadding, 0, sidePadding, 0);
        // With clipping off, items scroll through the side padding instead of being cut at its
        // edge, while the first and last items still rest inside the padding.
        rvUsers.setClipToPadding(false);
        rvUsers.setHasFixedSize(true);
        // No detached views are kept aside beyond the recycled pool. Fixed size tells the list
        // that adapter changes never alter its own size, so it can skip a full relayout.
        rvUsers.setItemViewCacheSize(0);
        addView(rvUsers);

        LayoutParams dividerParam2 = new LayoutParams(dpToPx(300), dpToPx(1));
        dividerParam2.setMargins(0, dpToPx(12), 0, dpToPx(16));
        View divider2 = new View(context);
        divider2.setBackgroundColor(cloudsColor);
        divider2.setLayoutParams(dividerParam2);
        addView(divider2);
    }

    public RecyclerView getRvUsers() {
        return rvUsers;
    }
}
