/*
 * Runs once per intent on the IntentService worker thread. It injects the session, reschedules the
 * alarm with the stored interval, then sets a randomly chosen saved wallpaper whose file still
 * exists. Failures inside the try, including the no-wallpaper case, are caught and printed.
 * Because of that, the wake lock is still released at the end.
 */
package com.bridetia.serviceAndReceiver;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bridetia.app.App;
import com.bridetia.db.SelectedWallpapersModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;

import java.io.File;
import java.util.List;

/**
 * This {@link IntentService} does the actual work for changing wallpaper in the background.
 */
public class ChangeWallpaperService extends IntentService {

    /**
     * Null until onHandleIntent injects it.
     */
    UserSession settings;



    public ChangeWallpaperService() {
        // IntentService uses this name for its worker thread.
        super(ChangeWallpaperService.class.getSimpleName());
    }

    /**
     * Returns the absolute path of the first existing file from a randomly ordered query over all
     * SelectedWallpapersModel rows. It returns null when the query gives null, gives no rows, or
     * none of the files exist.
     */
    private String getRandomWallpaperPath() {
        List<SelectedWallpapersModel> wallpapersList = SelectedWallpapersModel.findWithQuery(SelectedWallpapersModel.class, "SELECT * FROM Selected_Wallpapers_Model ORDER BY RANDOM()");
        if (wallpapersList != null) {
            // The list is in random order, so the first wallpaper whose file still exists is a random pick
            for (SelectedWallpapersModel wallpaper : wallpapersList) {
                File file = new File(wallpaper.getWallpaperPath());
                if (file.exists())
                    return file.getAbsolutePath();
            }
        }

        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ((App) this.getApplication()).getAppComponent()
                .inject(this);

        // The next alarm is set before the try, so it is scheduled even when setting this
        // wallpaper fails.
        NasimHelper.scheduleAlarm(this, settings.getWallChangerInterval());

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        try {
            String randomWallpaperPath = getRandomWallpaperPath();
            // Sends the no-wallpaper case into the catch below. Nothing is set, and execution
            // still reaches the wake-lock release.
            if (randomWallpaperPath == null)
                throw new Exception("path is null");

            Bitmap bitmap = BitmapFactory.decodeFile(randomWallpaperPath);
            wallpaperManager.setBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
