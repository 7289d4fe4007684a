/*
 * Gives every screen that extends it a blank title and a status bar tinted with the theme's dark
 * primary color, and offers a helper that reports a screen view to the app's analytics tracker.
 * The two theme colors are stored in static fields, so all activities share them, and each
 * activity creation overwrites them with that activity's theme values.
 */
package com.bridetia.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bridetia.R;
import com.bridetia.app.App;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds the resolved color value, not a resource id; it stays 0 until the first subclass runs
     * onCreate.
     */
    public static int primaryDarkColor;
    public static int primaryColor;

    /**
     * Sets the screen name on the shared tracker before sending, because the hit takes its screen
     * from the tracker's current state; later hits keep this name until it is set again.
     */
    protected void trackScreen(String screenName) {
        // Assumes the application object is App; any other Application class makes this cast fail.
        Tracker mTracker = ((App) getApplicationContext()).getTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        TypedValue typedValue = new TypedValue();
        // Passing true resolves attribute references, so data holds the final color rather than a
        // reference to it.
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        primaryDarkColor = typedValue.data;

        // The same TypedValue is reused; resolveAttribute overwrites its contents, so reading data
        // straight after each call keeps the two colors apart.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;

        // Setting the status bar color is only available from Lollipop on, so older devices keep
        // the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }
    }
}
