package com.bridetia;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own ShadowWallpaperManager names a class of SDK 36 (WallpaperDescription) and so fails as
 * soon as WallpaperManager loads on SDK 35; tests that set a wallpaper use this one, which keeps the bitmap set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    /**
     * The last bitmap passed to setBitmap, so tests can compare it. It is null until one is set.
     */
    public Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = bitmap;
        return 1;
    }
}
