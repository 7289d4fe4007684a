/*
 * Custom icon button that, when inflated from XML, reads a font-style code and a background code
 * from its attributes and applies the matching font asset and background drawable. The two codes
 * come from two styleables read one after the other, and each TypedArray is recycled after use. A
 * button built in code (null attrs) keeps the superclass typeface and background. setFontStyle can
 * be called later to switch fonts, and it records the chosen code in fontStyle.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.joanzapata.iconify.widget.IconButton;
import com.bridetia.R;

public class AppButton extends IconButton {

    /**
     * Code of the current font. 2 is bold, and it is also the value used when the attribute is
     * missing.
     */
    public int fontStyle = 2;
    /**
     * Kept so setFontStyle can reach the asset manager after construction. It is assigned first in
     * init, before any font is loaded.
     */
    private Context context;

    public AppButton(Context context) {
        super(context);
        init(context, null);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Padding is cleared for every button, with or without attributes, before any background
        // is applied.
        setPadding(0,0,0,0);
        if (attrs != null) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            fontStyle = styledAttrs.getInteger(R.styleable.CustomFontTextView_customFontStyle, 2 /* Bold*/);
            setFontStyle(fontStyle);
            styledAttrs.recycle();

            TypedArray styledAttrs2 = context.obtainStyledAttributes(attrs, R.styleable.CustomBackground);
            // A missing attribute gives 2, which matches no branch below and so falls through to
            // the accent background.
            int backgroundResource = styledAttrs2.getInteger(R.styleable.CustomBackground_customBackground, 2);

            if (backgroundResource == 1 /* white*/)setBackgroundResource(R.drawable.button_background_white);
            else if (backgroundResource == 3 /* green*/)setBackgroundResource(R.drawable.button_background_green);
            else if (backgroundResource == 4 /* blue*/)setBackgroundResource(R.drawable.button_background_blue);
            else /* accent*/ setBackgroundResource(R.drawable.button_background_accent);

            styledAttrs2.recycle();
        }

    }

    public void setFontStyle(int fontStyleInt) {
        this.fontStyle = fontStyleInt;

        // Codes 1, 2 and 3 each pick their own asset. Any other value, such as 0 or 4, gets the
        // fourth font.
        Typeface face = (fontStyleInt == 2)?
                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile_Bold.ttf") :
                (fontStyleInt == 1) ?
                        Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf") :
                        (fontStyleInt == 3) ?
                                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileFa.ttf") :
                                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileFa_Bold.ttf");

        setTypeface(face);
    }
}
