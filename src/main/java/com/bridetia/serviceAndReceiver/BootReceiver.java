/*
 * The session has to be injected first, because settings is read right after. A logged-in user
 * gets getWallChangerInterval() passed to NasimHelper.scheduleAlarm. Unlike AlarmReceiver, this
 * receiver schedules the alarm rather than calling startWallpaperService.
 */
package com.bridetia.serviceAndReceiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;

/**
 * Schedules the wallpaper alarm again when the user is logged in, otherwise cancels it.
 */
public class BootReceiver extends WakefulBroadcastReceiver {

    /**
     * Null until inject runs in onReceive.
     */
    UserSession settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((App) context.getApplicationContext()).getAppComponent()
                .inject(this);

        if (settings.isLoggedIn())
            NasimHelper.scheduleAlarm(context, settings.getWallChangerInterval());
        else
            NasimHelper.cancelAlarm(context);
    }

}
