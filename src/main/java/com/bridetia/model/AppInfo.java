/*
 * Mutable holder of an app's label, package name, version name, version code and icon.
 */
package com.bridetia.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable icon;
}
