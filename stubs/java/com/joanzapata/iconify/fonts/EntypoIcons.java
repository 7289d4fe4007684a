// Stand-in for the Entypo icon set of Iconify (android-iconify-entypo 2.2.2), which isn't served here: only the icons
// the app writes ("{entypo-emoji-happy}"), mapped to a character the placeholder font (DejaVu Sans) can draw.
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;

public enum EntypoIcons implements Icon {
    entypo_emoji_happy('\u263a'); // WHITE SMILING FACE

    private final char character;

    EntypoIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
