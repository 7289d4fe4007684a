/*
 * Text input field that applies a font chosen by a code in its XML attributes, or the regular font
 * when it has none, and changes its gravity depending on whether it holds text. A TextWatcher
 * added in init realigns the text on every change: right-aligned while empty, start-aligned once a
 * character is typed. Unlike the other widgets it keeps no context or style code; applyFontStyle
 * takes the context as a parameter.
 */
package com.bridetia.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bridetia.R;

public class AppEditText extends TextInputEditText {

    public AppEditText(Context context) {
        super(context);
        init(context, null);
    }

    public AppEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AppEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // The default 1 picks the regular font, the same one loaded below for a field built in
            // code.
            int fontStyle = styledAttrs.getInteger(R.styleable.CustomFontTextView_customFontStyle, 1 /* Regular*/);
            applyFontStyle(context, fontStyle);
            styledAttrs.recycle();
        } else {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf");
            setTypeface(face);
        }

        // The watcher is added for fields built from XML and in code alike. Only onTextChanged
        // does any work.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the widget's whole text rather than the changed range. Deleting the last
                // character of "a" gives length 0 and restores right alignment.
                if (getText().toString().length()==0)setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                else setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void applyFontStyle(Context context, int fontStyle) {
        // Uses the same code mapping as the other custom views: 2, 1 and 3 map to their own
        // assets, and anything else maps to the fourth.
        Typeface face = (fontStyle == 2)?
                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile_Bold.ttf") :
                (fontStyle == 1) ?
                        Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf") :
                        (fontStyle == 3) ?
                                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileFa.ttf") :
                                Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobileFa_Bold.ttf");
        setTypeface(face);
    }
}
