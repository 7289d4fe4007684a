/*
 * On each broadcast it injects the session, then acts on two flags. A logged-in user with
 * change-on-screen-off enabled gets startWallpaperService, and a logged-out user gets the alarm
 * cancelled. A logged-in user with the option off gets neither, so the alarm is left as it is.
 */
package com.bridetia.serviceAndReceiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;

public class ScreenOffReceiver extends WakefulBroadcastReceiver {

    /**
     * Null until inject runs in onReceive.
     */
    UserSession settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((App) context.getApplicationContext()).getAppComponent()
                .inject(this);

        if (settings.isLoggedIn() && settings.isChangeOnScreenOffEnabled())
            NasimHelper.startWallpaperService(context);
        else if (!settings.isLoggedIn())
            NasimHelper.cancelAlarm(context);
    }
}
