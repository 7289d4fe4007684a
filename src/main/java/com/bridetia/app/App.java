/*
 * Application class that sets up process-wide state at start-up and exposes the dependency
 * component that other classes inject from. onCreate publishes the context and instance in static
 * fields and fills its own fields from the component. It then initialises the database, ad and
 * icon libraries, caches screen metrics and the theme, and applies the wallpaper-changer settings.
 * Many static fields act as shared state read and written by other classes; for example, the
 * messaging service checks notificationFragmentVisible. registerToken sends the Firebase token to
 * the server the same way the token service does, but with an id the caller supplies.
 */
package com.bridetia.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.joanzapata.iconify.fonts.MeteoconsModule;
import com.joanzapata.iconify.fonts.TypiconsModule;
import com.joanzapata.iconify.fonts.WeathericonsModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.serviceAndReceiver.ScreenOffReceiver;

import ir.adad.client.Adad;
import android.support.multidex.MultiDex;
import com.orm.SugarContext;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class App extends Application {

    public static Context context;
    public static boolean isInForeground = false;

    public static MediaPlayer mediaPlayer;

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int navigationBarHeight;

    public static boolean darkTheme = false;
    public static int startedCount = 0;
    public static int resumedCount = 0;
    public static boolean notificationFragmentVisible = false;
    public static App instance;
    public static int likeCounter = 0;
    public static int actionCounter = 0;
    public static int downloadCount = 0;
    public static boolean adsRemoved = false;
    public static boolean chatDisabled = false;
    public static boolean linkClicked = false;

    /**
     * Created on the first call and reused afterwards; synchronized so that two threads cannot
     * each build a tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }

    Tracker tracker;

    /**
     * Built when the App object is constructed, before onCreate, so getAppComponent returns this
     * same component for the whole process.
     */
    private final AppComponent component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    ApiService apiService;

    /**
     * apiService is null until onCreate has injected, so this must not be called earlier; the
     * upload's result and error are both dropped, so a failure is neither reported nor retried.
     */
    public void registerToken(String secureId) {
        String token = FirebaseInstanceId.getInstance().getToken();

        apiService.updateGoogleToken(secureId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object t) throws Exception {
                        // result is ignored
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // errors are ignored
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, which runs before onCreate, so that
        // classes in secondary dex files can load later.
        MultiDex.install(this);
    }

    public AppComponent getAppComponent() {
        return component;
    }

    UserSession userSession;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is published before inject because AppModule builds each UserSession from
        // App.context.
        context = getApplicationContext();
        instance = this;
        getAppComponent().inject(this);
        // adsRemoved copies the premium flag only at start-up; a later change in premium status
        // does not update it here.
        adsRemoved = userSession.isPremium();

        SugarContext.init(this);
        Adad.initialize(getApplicationContext());

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        statusBarHeight = NasimHelper.getStatusBarHeight(this);
        navigationBarHeight = NasimHelper.getNavigationBarHeight(this);

        Iconify.with(new FontAwesomeModule()).with(new EntypoModule()).with(new TypiconsModule())
                .with(new MaterialModule()).with(new MaterialCommunityModule()).with(new MeteoconsModule())
                .with(new WeathericonsModule()).with(new IoniconsModule());

        darkTheme = userSession.isDarkTheme();

        // With the changer off, any pending alarm is cancelled; with it on, a screen-off receiver
        // is registered only if change-on-screen-off is also set.
        if (!userSession.isWallChangerEnabled()) {
            NasimHelper.cancelAlarm(context);
        } else {

            if (userSession.isChangeOnScreenOffEnabled()) {
                // Screen-off broadcasts reach only receivers registered in code, so this one is
                // registered at runtime; it is never unregistered here, so it stays for the life
                // of the process.
                ScreenOffReceiver mReceiver = new ScreenOffReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.SCREEN_OFF");

                registerReceiver(mReceiver, intentFilter);
            }

        }
    }
}
