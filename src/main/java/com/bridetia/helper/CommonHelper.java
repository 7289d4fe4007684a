package com.bridetia.helper;

/**
 * The app utility under the name the post search page uses: every member lives in {@link NasimHelper}.
 */
public class CommonHelper extends NasimHelper {
}
