package com.bridetia.helper;

/**
 * The app utility under the name some feed views use: every member lives in {@link NasimHelper}.
 */
public class LayoutHelper extends NasimHelper {
}
