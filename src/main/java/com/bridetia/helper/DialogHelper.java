package com.bridetia.helper;

/**
 * The app utility under the name the wallpaper cropper uses: every member lives in {@link NasimHelper}.
 */
public class DialogHelper extends NasimHelper {
}
