/*
 * Drives the ringtone maker end to end under Robolectric, from the dashboard through the song
 * picker and the cutter to the done screen. The test writes a song file of repeated frames and
 * registers its duration with the shadow retriever and player, because the shadows do not parse
 * audio. It also adds an unreadable, older file, and stores a user session. Results between
 * activities are handed over by hand with receiveResult. A local backend stub is started before
 * each test and published through the "nasim.server" system property.
 */
package com.bridetia.view.activity.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridetia.R;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.other.DoneActivity;
import com.bridetia.view.activity.selection.SelectRingtoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutRingtoneActivityTest {

    // an MPEG-1 layer III frame at 128 kbit/s and 44.1 kHz: 417 bytes, 26 ms
    private static final int FRAME = 417;

    /**
     * Created and started fresh for each test in startServer and stopped in stopServer.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        // url() is read only after start, so the property names the running stub.
        server.start();
        System.setProperty("nasim.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the stub's address does not carry into tests that run later in the same JVM.
        System.clearProperty("nasim.server");
    }

    /**
     * Polls the condition for up to 10 s. Each pass runs pending main-looper work and then sleeps
     * 20 ms so background threads can progress. If the condition is already true, it returns
     * without idling; once the deadline passes, it fails with "timed out".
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
     * Sends a down and an up event for each press, so one pair counts as one key press on the
     * marker view.
     */
    private static void pressRight(android.view.View marker, int times) {
        for (int i = 0; i < times; i++) {
            marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }

    @Test
    public void ringtoneMakerCutsThePickedSongAndSetsTheCut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front because the test later expects the default ringtone to have been set.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        File song = new File(NasimHelper.getOrCreateAppDir("/Music/"), "song.mp3");
        // Only the first four header bytes are set; the rest of each 417-byte frame stays zero.
        byte[] frame = new byte[FRAME];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = 0x64;
        FileOutputStream out = new FileOutputStream(song);
        // 383 frames × 417 bytes = 159,711 bytes, and 383 × 26 ms = 9,958 ms, which is about the
        // 10 s declared below.
        for (int i = 0; i < 383; i++) // 10 seconds
            out.write(frame);
        out.close();
        // The shadows return only registered data, so the same 10,000 ms duration is registered by
        // path for both the retriever and the player.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        File bad = new File(song.getParent(), "bad.mp3"); // an older file that the retriever can't read
        new FileOutputStream(bad).close();
        // Made a minute older so that, with newest-first ordering, it lands after the song in the
        // picker.
        bad.setLastModified(song.lastModified() - 60000);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException("bad"));
        UserSession session = new UserSession(app);
        session.setUserId("1");
        session.setUserNasimId("x");

        // Dashboard's ringtone maker: pick the song, and the cutter opens on it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        // Lets the tab switch settle so the tools list has laid out its rows; otherwise
        // findViewHolderForAdapterPosition returns null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((RecyclerView) main.findViewById(R.id.rv_tools)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        SelectRingtoneActivity picker = Robolectric.buildActivity(SelectRingtoneActivity.class, pick.intent).setup().get();
        RecyclerView songs = (RecyclerView) picker.findViewById(R.id.rv_ringtones);
        // The adapter is set from background work, so the test waits for it instead of reading it
        // at once.
        waitFor(() -> songs.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, songs.getAdapter().getItemCount()); // the unreadable file is listed too, after the newer song
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker's result is delivered to the dashboard by hand, which then starts the cutter
        // with the song's path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(song.getPath(), open.getStringExtra("path"));
        // The controller is kept so the configuration can be changed later.
        ActivityController<CutRingtoneActivity> shown = Robolectric.buildActivity(CutRingtoneActivity.class, open).setup();
        CutRingtoneActivity cutter = shown.get();

        // the start marker moves 4 x 250 ms on; the selection plays from there
        pressRight(cutter.findViewById(R.id.start_marker), 4);
        // Four presses of 250 ms give 1,000 ms, shown as 0:01.
        assertEquals("شروع 0:01", ((android.widget.TextView) cutter.findViewById(R.id.start_time)).getText().toString());
        cutter.findViewById(R.id.play).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cutter.player.isPlaying());
        // Playback starts at the start marker, 1,000 ms, not at zero.
        assertEquals(1000, cutter.player.getCurrentPosition());

        // saved: the cut (seconds 1 to 10, whole frames) is a new file, set as ringtone and shown as the result
        cutter.findViewById(R.id.save).performClick();
        // Copies the current configuration so only the orientation differs.
        Configuration turned = new Configuration(cutter.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        shown.configurationChange(turned); // the screen is turned while the cut runs
        // The cut runs in the background, so the test waits until the options dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        // shown.get() is read again because the configuration change can replace the activity
        // instance held in cutter.
        assertTrue(shown.get().isFinishing()); // the screen shown got the cut and went on
        Intent done = shadowOf(cutter).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("ringtone", done.getStringExtra("type"));
        File cut = new File(done.getStringExtra("path"));
        assertTrue(cut.getParent().endsWith("Nasim Ringtone"));
        // 1,000 ms / 26 ms ≈ 38.5, so frame 38 starts at 988 ms and frame 39 at 1,014 ms is the
        // first whole frame after 1 s. 383 − 39 = 344 frames × 417 = 143,448 bytes.
        assertEquals((383 - 39) * FRAME, cut.length()); // from the first frame after 1 s (frame 39) to the end
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // Builds the done screen from the started intent to check it sets up with the cut's path.
        Robolectric.buildActivity(DoneActivity.class, done).setup();
    }
}
