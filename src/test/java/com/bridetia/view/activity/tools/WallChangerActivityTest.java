/*
 * Exercises the automatic wallpaper changer under Robolectric. Each test starts a backend stub,
 * stores a logged-in session and keeps the shadow alarm manager. openChangerWithImages then writes
 * JPEGs of distinct heights, walks the dashboard into the changer and its image picker, and turns
 * the changer on. runStartedService runs the service that a broadcast started and returns the
 * bitmap recorded by the custom wallpaper shadow. An image's height is how the tests tell which
 * picked image became the wallpaper.
 */
package com.bridetia.view.activity.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bridetia.R;
import com.bridetia.WallpaperManagerShadow;
import com.bridetia.db.SelectedWallpapersModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.serviceAndReceiver.ChangeWallpaperService;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.selection.SelectImageActivity;
import com.bridetia.view.fragment2.BrowseTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes createBitmap and compress produce real images whose heights can be read
 * back after decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperManagerShadow.class)
public class WallChangerActivityTest {

    private BackendServer server;
    private Application app;
    private UserSession session;
    private ShadowAlarmManager alarms;
    /**
     * Kept so a test can drive the changer's lifecycle, as theClosedChangerLetsGoOfItsReceivers
     * does.
     */
    private ActivityController<WallChangerActivity> shown;

    @Before
    public void logIn() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        app = RuntimeEnvironment.getApplication();
        session = new UserSession(app);
        session.setUserId("1");
        session.setUserNasimId("x");
        // The shadow exposes the alarms scheduled through the real AlarmManager so intervals can
        // be checked.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Same polling loop as in the ringtone test: up to 10 s, idling the main looper and sleeping
     * 20 ms per pass.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition returns null and the
     * click throws.
     */
    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // Dashboard's "automatic wallpaper" tool, with images of the given heights (width 20) picked and the changer on
    private WallChangerActivity openChangerWithImages(int... heights) throws Exception {
        // Each height is also the file name, so repeated heights overwrite one file and the picker
        // count at 270 would never be reached.
        for (int height : heights) {
            Bitmap image = Bitmap.createBitmap(20, height, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(new File(NasimHelper.getOrCreateAppDir("/Pictures/"), height + ".jpg"));
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Position 2 of the tools list opens the changer.
        click((RecyclerView) main.findViewById(R.id.rv_tools), 2);
        shown = Robolectric.buildActivity(WallChangerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WallChangerActivity changer = shown.get();

        changer.findViewById(R.id.fab_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(changer).getNextStartedActivityForResult();
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick.intent).setup().get();
        RecyclerView images = (RecyclerView) picker.findViewById(R.id.rv_wallpapers);
        waitFor(() -> images.getAdapter().getItemCount() == heights.length);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < heights.length; i++)
            click(images, i);
        picker.findViewById(R.id.confirm).performClick();
        // Captured before the result is delivered, so it records the inserts the result causes.
        List<Integer> inserted = BrowseTest.inserts((RecyclerView) changer.findViewById(R.id.rv_wallpapers));
        shadowOf(changer).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // For two images this expects [0, 2]: one insert starting at row 0 with a count of 2.
        assertEquals(Arrays.asList(0, heights.length), inserted); // the picked images go in from the first row of the empty list
        // Turning the switch on with images present schedules the alarm checked at 295.
        changer.findViewById(R.id.layout_switch).performClick();
        ShadowLooper.idleMainLooper();
        return changer;
    }

    // runs the wallpaper service the last broadcast started, as Android would
    private Bitmap runStartedService() {
        // Fails unless the pending service is ChangeWallpaperService; the service is then run
        // synchronously through handleIntent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChangeWallpaperService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ChangeWallpaperService.class, started).create().handleIntent();
        WallpaperManagerShadow wallpapers = Shadow.extract(WallpaperManager.getInstance(app));
        return wallpapers.wallpaper;
    }

    @Test
    public void alarmSetsAPickedImageAndIsScheduledAgainAtTheChosenIntervalAndAfterBoot() throws Exception {
        WallChangerActivity changer = openChangerWithImages(40, 60);
        // The default interval is a day; peek leaves the alarm in the shadow's list, while get
        // removes the alarm it returns.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
        changer.findViewById(R.id.layout_interval).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.root_view)).getChildAt(0).performClick(); // 12 hours

        // Firing the alarm's PendingIntent and idling delivers the broadcast that starts the
        // service.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        int height = runStartedService().getHeight();
        // Either picked image may be chosen, so both heights are accepted.
        assertTrue(height == 40 || height == 60);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarms.getNextScheduledAlarm().interval);

        // After boot, the alarm is expected to be scheduled again with the saved 12-hour interval,
        // not the daily default.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void screenOffChangesTheWallpaperOnlyWhileItsSwitchIsOnAndLeavesTheAlarm() throws Exception {
        WallChangerActivity changer = openChangerWithImages(40);
        changer.findViewById(R.id.layout_change_on_screen_off).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(40, runStartedService().getHeight());

        // A second click turns screen-off changing back off.
        changer.findViewById(R.id.layout_change_on_screen_off).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        // Screen off neither started a service nor added an alarm; the single alarm from turning
        // the changer on remains.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theClosedChangerLetsGoOfItsReceivers() throws Exception {
        WallChangerActivity changer = openChangerWithImages(40);
        changer.findViewById(R.id.layout_change_on_screen_off).performClick();
        // Runs the full teardown so the activity unregisters what it registered.
        shown.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // A local broadcast after destroy must not reach the closed activity, so the changer stays
        // enabled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("update_fragment"));
        ShadowLooper.idleMainLooper();
        assertTrue(session.isWallChangerEnabled());
    }

    @Test
    public void removingTheLastImageSwitchesTheChangerOff() throws Exception {
        WallChangerActivity changer = openChangerWithImages(40);
        RecyclerView list = (RecyclerView) changer.findViewById(R.id.rv_wallpapers);
        ShadowLooper.idleMainLooper();
        // The check icon on the only row removes that image.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_check).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, SelectedWallpapersModel.count(SelectedWallpapersModel.class));
        // With no images left, the alarm is cancelled and the changer is switched off in the
        // session.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(session.isWallChangerEnabled());
    }
}
