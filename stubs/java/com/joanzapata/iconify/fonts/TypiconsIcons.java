// Stand-in for the Typicons icon set of Iconify (android-iconify-typicons 2.2.2), which isn't served here: only the
// icons the app writes ("{typcn-star}", "{typcn-star-outline}"), mapped to characters the placeholder font
// (DejaVu Sans) can draw.
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;

public enum TypiconsIcons implements Icon {
    typcn_star('\u2605'),         // BLACK STAR
    typcn_star_outline('\u2606'); // WHITE STAR

    private final char character;

    TypiconsIcons(char character) {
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
