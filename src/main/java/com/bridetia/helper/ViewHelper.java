package com.bridetia.helper;

/**
 * The app utility under the name some feed views import statically: every member lives in {@link NasimHelper}.
 */
public class ViewHelper extends NasimHelper {
}
