package com.bridetia.resources;

import com.bridetia.R;

// Attribute arrays for obtainStyledAttributes; the attrs are declared in res/values/attrs.xml
public final class Styleable {

    // index 0: font style (customFontStyle)
    public static final int[] CustomFontTextView = { R.attr.customFontStyle };

    // index 0: button background (customBackground)
    public static final int[] CustomBackground = { R.attr.customBackground };

    private Styleable() {
    }
}
