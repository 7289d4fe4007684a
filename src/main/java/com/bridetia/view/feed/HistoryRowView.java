/*
 * Builds, entirely in code, a 50dp-tall list row for one history entry: a clock icon on the left,
 * a text label that stretches across the middle, an arrow icon on the right, and a thin divider
 * along the bottom. The constructor runs buildLayout once. The three child views are kept in
 * fields and returned by getters, so a caller can fill in the text and attach click listeners. The
 * row as a whole and each icon get their own touch feedback, taken from theme attributes.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.bridetia.helper.NasimHelper.dpToPx;

public class HistoryRowView extends FrameLayout {

    private AppTextView historyTx;
    private IconTextView icAppend, icClock;

    public HistoryRowView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        int clouds = ContextCompat.getColor(context, R.color.clouds);
        int blueGray = ContextCompat.getColor(context, R.color.blueGray);

        // Index 0 is the borderless selector placed behind each icon, and index 1 is the bounded
        // selector used as the row's foreground. The order of this array decides which getDrawable
        // index returns which drawable.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless, R.attr.selectableItemBackground});
        setForeground(a.getDrawable(1));

        FrameLayout.LayoutParams layoutParams;
        // These params fix the row itself at full width and 50dp tall; the variable is then reused
        // for the icons.
        layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, dpToPx(50));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(layoutParams);
        addView(linearLayout);

        // One params object serves both icons and gives each a fixed 50dp by 50dp square.
        layoutParams = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50));

        icClock = new IconTextView(context);
        icClock.setText("{mdi-clock}");
        icClock.setBackground(a.getDrawable(0));
        icClock.setGravity(Gravity.CENTER);
        icClock.setLayoutParams(layoutParams);
        icClock.setTextColor(blueGray);
        icClock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        icClock.setClickable(true);
        linearLayout.addView(icClock);

        // Zero width with weight 1 makes the label take whatever width the two icons leave: on a
        // 360dp-wide row that is 360 - 50 - 50 = 260dp.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, dpToPx(50));
        linearLayoutParams.weight = 1;
        historyTx = new AppTextView(context);
        historyTx.setLayoutParams(linearLayoutParams);
        // The text is pinned to the label's right edge, next to the arrow icon, and centered
        // vertically in the 50dp row.
        historyTx.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        historyTx.setTextColor(blueGray);
        historyTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        historyTx.setFontStyle(1);
        linearLayout.addView(historyTx);

        icAppend = new IconTextView(context);
        icAppend.setText("{mdi-arrow-top-left}");
        icAppend.setBackground(a.getDrawable(0));
        icAppend.setGravity(Gravity.CENTER);
        icAppend.setLayoutParams(layoutParams);
        icAppend.setTextColor(blueGray);
        icAppend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        icAppend.setClickable(true);
        linearLayout.addView(icAppend);

        View splitter = new View(context);
        splitter.setBackgroundColor(clouds);
        layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, dpToPx(1));
        layoutParams.gravity = Gravity.BOTTOM;
        // The 50dp side margins line the divider up with the two icon columns, so it runs only
        // under the label.
        layoutParams.setMargins(dpToPx(50), 0, dpToPx(50), 0);
        splitter.setLayoutParams(layoutParams);
        addView(splitter);

        // This must stay after the last a.getDrawable call, because a recycled TypedArray may not
        // be read again.
        a.recycle();

    }

    public AppTextView getHistoryTx() {
        return historyTx;
    }

    public IconTextView getIcAppend() {
        return icAppend;
    }

    public IconTextView getIcClock() {
        return icClock;
    }
}
