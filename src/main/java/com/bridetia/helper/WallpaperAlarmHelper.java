package com.bridetia.helper;

/**
 * The app utility under the name the wallpaper changer's receivers and service use
 * (scheduleAlarm, cancelAlarm, startWallpaperService): every member lives in {@link NasimHelper}.
 */
public class WallpaperAlarmHelper extends NasimHelper {
}
