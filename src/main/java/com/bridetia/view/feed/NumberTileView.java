package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bridetia.R;
import com.bridetia.helper.AppHelper;
import com.bridetia.view.customView.AppTextView;

public class NumberTileView extends FrameLayout {

    private AppTextView num;

    public NumberTileView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        LayoutParams layoutParams = new LayoutParams(AppHelper.dpToPx(90), AppHelper.dpToPx(80));
        setClickable(true);
        setLayoutParams(layoutParams);
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        setForeground(attributes.getDrawable(0));

        int white = ContextCompat.getColor(context, R.color.white);

        num = new AppTextView(context);
        num.setGravity(Gravity.CENTER);
        num.setLayoutParams(layoutParams);
        num.setTextColor(white);
        num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        num.setFontStyle(3);
        addView(num);
        attributes.recycle();
    }

    public AppTextView getNum() {
        return num;
    }
}
