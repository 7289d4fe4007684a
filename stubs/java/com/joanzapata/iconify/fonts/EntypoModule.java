// Stand-in for the Iconify Entypo module (com.joanzapata.iconify:android-iconify-entypo 2.2.2), which isn't served here:
// a font descriptor for the icons the app uses; its font file in stubs/assets is a placeholder (DejaVu Sans).
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class EntypoModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-entypo.ttf";
    }

    @Override
    public Icon[] characters() {
        return EntypoIcons.values();
    }
}
