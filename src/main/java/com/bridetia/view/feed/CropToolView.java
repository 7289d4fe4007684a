/*
 * Builds one tappable tool tile: an icon stacked above a small caption, both centered, on a
 * borderless touch-feedback background taken from the theme. Callers set the icon glyph and the
 * caption text through getIcon and getText.
 */
package com.bridetia.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.view.customView.AppTextView;

import static com.bridetia.helper.NasimHelper.dpToPx;

public class CropToolView extends LinearLayout {

    private IconTextView icon;
    private AppTextView text;

    public CropToolView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rootParams.gravity = Gravity.CENTER;
        rootParams.setMargins(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(rootParams);

        // Reads the theme's selectableItemBackgroundBorderless; index 0 is the single attribute
        // requested. The array is recycled at the end of the method, after the drawable has been
        // read from it.
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        setBackground(array.getDrawable(0));

        int softBlackColor = ContextCompat.getColor(context, R.color.softBlack);

        icon = new IconTextView(context);
        icon.setTextColor(softBlackColor);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
        icon.setGravity(Gravity.CENTER);
        // The icon box is a fixed 35dp square, so the 25dp glyph sits centered inside it whatever
        // glyph is set.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dpToPx(35), dpToPx(35));
        rootParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(iconParams);
        addView(icon);

        text = new AppTextView(context);
        // Full width lets the centered caption sit under the icon even when the text is wider than
        // the 35dp icon box.
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, dpToPx(2), 0, dpToPx(2));
        text.setLayoutParams(textParams);
        text.setFontStyle(1);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        text.setTextColor(softBlackColor);
        addView(text);

        array.recycle();
    }

    public IconTextView getIcon() {
        return icon;
    }

    public AppTextView getText() {
        return text;
    }
}
