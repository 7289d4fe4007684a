/*
 * Auto-linking text view that colours detected links with the app's blue and applies a font chosen
 * by a code in its XML attributes. init stores the context before anything else because
 * setFontStyle loads the typeface from that context's assets.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.bridetia.R;

public class AppLinkableTextView extends AutoLinkTextView {

    public int fontStyle = 1;
    private Context context;

    public AppLinkableTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AppLinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The link colour is set for every instance, including ones built without attributes.
        setLinkTextColor(ContextCompat.getColor(context,R.color.baseColorBlue));
        if (attrs != null) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // A missing attribute gives 1, the regular font.
            int fontStyleInt = styledAttrs.getInteger(R.styleable.CustomFontTextView_customFontStyle, 1 /* Regular*/);
            setFontStyle(fontStyleInt);
            styledAttrs.recycle();
        }

    }

    public void setFontStyle(int fontStyleInt) {
        // Code 2, 1 or 3 selects its own asset. Any other value falls through to the last one.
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
