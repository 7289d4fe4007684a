// Stand-in for the Iconify Typicons module (com.joanzapata.iconify:android-iconify-typicons 2.2.2), which isn't served
// here: a font descriptor for the icons the app uses; its font file in stubs/assets is a placeholder (DejaVu Sans).
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class TypiconsModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-typicons.ttf";
    }

    @Override
    public Icon[] characters() {
        return TypiconsIcons.values();
    }
}
