/*
 * Icon-capable text view that reads a font code from its XML attributes, loads the matching font
 * asset and remembers the code in fontStyle so getFontStyle can report it. It also carries a
 * resizeView reference that this class only stores and returns. The context is saved in init so
 * that later setFontStyle calls can still load assets.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;

public class AppTextView extends IconTextView {

    /**
     * The default 1 (regular) also stands when the view is built without attributes, even though
     * no typeface is applied in that case.
     */
    public int fontStyle = 1;
    private Context context;
    /**
     * Held for callers; nothing in this class reads it.
     */
    private View resizeView;

    public AppTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context=context;
        if (attrs != null) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            fontStyle = styledAttrs.getInteger(R.styleable.CustomFontTextView_customFontStyle, 1 /* Regular*/);
            setFontStyle(fontStyle);
            styledAttrs.recycle();
        }

    }

    public View getResizeView() {
        return resizeView;
    }

    public void setResizeView(View resizeView) {
        this.resizeView = resizeView;
    }

    public void setFontStyle(int fontStyle) {
        // The code is stored before the lookup. getFontStyle therefore returns the passed code
        // even when it matches none of 1, 2 or 3 and the fourth font is used.
        this.fontStyle = fontStyle;
        Typeface face = (fontStyle == 2)?
                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile_Bold.ttf") :
                (fontStyle == 1) ?
                        Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf") :
                        (fontStyle == 3) ?
                                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileFa.ttf") :
                                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileFa_Bold.ttf");
        setTypeface(face);
    }

    public int getFontStyle() {
        return fontStyle;
    }
}
