package com.bridetia.helper;

/**
 * The app utility under the name most screens use: every member lives in {@link NasimHelper}.
 */
public class AppHelper extends NasimHelper {
}
