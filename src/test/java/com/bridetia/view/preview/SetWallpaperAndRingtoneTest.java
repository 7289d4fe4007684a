/*
 * Robolectric tests that drive the save dialog of the wallpaper and ringtone preview fragments
 * against a local BackendServer and check what each button sets or opens. Before each test a new
 * user is logged in through the real ApiService, and the user's ids are written to UserSession.
 * Each test uploads a post, reads it back with newestPost, opens its preview in MainActivity with
 * open, and presses buttons through tapInSaveDialog. Background work is awaited with waitFor,
 * which runs the main looper between polls, and nextStarted checks which activity a button
 * launched.
 */
package com.bridetia.view.preview;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bridetia.R;
import com.bridetia.WallpaperManagerShadow;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.ApiServiceFactory;
import com.bridetia.api.actions.OkHttpClientFactory;
import com.bridetia.api.actions.RetrofitFactory;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.other.DoneActivity;
import com.bridetia.view.activity.tools.CropWallpaperActivity;
import com.bridetia.view.activity.tools.CutRingtoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperManagerShadow.class)
public class SetWallpaperAndRingtoneTest {

    private BackendServer server;
    private ApiService api;
    private UserModel user;
    private Application app;

    @Before
    public void logIn() throws Exception {
        // Port 0 makes the system choose a free port, and url() reports the port actually bound,
        // so runs do not clash over a fixed port.
        server = new BackendServer(0);
        server.start();
        // Set before the API objects below are built; stopServer clears it again.
        System.setProperty("nasim.server", server.url());
        ApiModule module = new ApiModule();
        // Each factory takes what the previous one produced: an OkHttp client, then Retrofit, then
        // the ApiService.
        api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        // login must come first, because sentCode only returns a code after the server has made
        // one for this number; the next line verifies with that code.
        api.login("+989121111111", "sms").blockingFirst();
        user = api.verifyLogin("+989121111111", server.sentCode("+989121111111")).blockingFirst().get(0);
        app = RuntimeEnvironment.getApplication();
        // The logged-in user's ids go into UserSession so that the code under test acts as this
        // user.
        UserSession session = new UserSession(app);
        session.setUserId(user.getUserID());
        session.setUserNasimId(user.getUserNasimID());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test does not keep the URL of a server that has stopped.
        System.clearProperty("nasim.server");
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Polls for up to 10 seconds and fails with "timed out" after that. A condition that is
     * already true returns at once; otherwise each round runs pending main-looper work and then
     * sleeps 20 ms so that other threads can progress.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private PostModel newestPost() {
        // Takes the first post of feed page "1" with last id "0", which is the newest, then
        // fetches that post in full by id. An empty feed makes get(0) throw.
        String id = api.getMainFeed(user.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0).getPostID();
        return api.getSinglePost(user.getUserNasimID(), id).blockingFirst().getPosts().get(0);
    }

    /**
     * setup() creates, starts and resumes the activity. Idling after setup and again after
     * openFragment lets the fragment transaction and posted work finish before views are looked
     * up.
     */
    private MainActivity open(Fragment preview) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.openFragment(preview);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // taps the download icon of the preview and then the given button of its save dialog
    private void tapInSaveDialog(MainActivity activity, int button) {
        activity.findViewById(R.id.ic_download).performClick();
        // The latest dialog is the one the download click just showed. A button id that is not in
        // it gives null, and the click throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent nextStarted(MainActivity activity, Class<?> type) throws Exception {
        // The one-element array carries the result out of the lambda, because a lambda cannot
        // assign a local. getNextStartedActivity removes each intent it returns, so repeated calls
        // move through the launches in order.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void wallpaperIsSetDirectlyAfterTheDownloadAndThroughTheCropper() throws Exception {
        // A 40×80 portrait JPEG is built in memory. The upload sends 40 and 80 as width and
        // height, and the byte count as the size.
        Bitmap image = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", "sea.jpg",
                RequestBody.create(MediaType.parse("multipart/form-data"), jpeg.toByteArray()));
        api.uploadPhoto(part, text("Sea"), text("sea"), text(user.getUserNasimID()), text("40"), text("80"),
                text("" + jpeg.size()), text(""), text("0")).blockingFirst();
        PostModel post = newestPost();
        MainActivity activity = open(WallpaperViewFragment.newInstance(post));
        WallpaperManagerShadow wallpapers = Shadow.extract(WallpaperManager.getInstance(app));

        // not saved yet: "set directly" downloads the file, sets it as it is and shows the result screen
        tapInSaveDialog(activity, R.id.set_wallpaper_auto);
        Intent done = nextStarted(activity, DoneActivity.class);
        // A width of 40 shows that the image was set as it is, without cropping.
        assertEquals(40, wallpapers.wallpaper.getWidth());
        assertEquals("wallpaper", done.getStringExtra("type"));
        DoneActivity result = Robolectric.buildActivity(DoneActivity.class, done).setup().get();
        result.findViewById(R.id.more_apps_icon).performClick();
        // The activity started by the click carries the share intent in EXTRA_INTENT, and that
        // intent is the one checked.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());

        // saved now: "crop and set" opens the cropper on the saved file; its rotation is in the wallpaper set
        tapInSaveDialog(activity, R.id.set_wallpaper);
        Intent crop = nextStarted(activity, CropWallpaperActivity.class);
        CropWallpaperActivity cropper = Robolectric.buildActivity(CropWallpaperActivity.class, crop).setup().get();
        RecyclerView tools = (RecyclerView) cropper.findViewById(R.id.rv_tools_text);
        tools.findViewHolderForAdapterPosition(2).itemView.performClick(); // rotate right
        ShadowLooper.idleMainLooper();
        cropper.findViewById(R.id.setWallpaper).performClick();
        waitFor(() -> shadowOf(cropper).getNextStartedActivity() != null);
        // Rotating the 40×80 image makes it wider than tall, so this shows that the rotation
        // reached the wallpaper.
        assertTrue(wallpapers.wallpaper.getWidth() > wallpapers.wallpaper.getHeight());
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void ringtoneButtonsDoTheSameForASavedAndAJustDownloadedFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        RequestBody audio = RequestBody.create(MediaType.parse("multipart/form-data"), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x50, 0});
        api.uploadRingtone(MultipartBody.Part.createFormData("ringtone", "song.mp3", audio),
                MultipartBody.Part.createFormData("thumb", "", RequestBody.create(null, new byte[0])), text("Song"),
                text("song"), text(user.getUserNasimID()), text("4"), text("3000"), text("0")).blockingFirst();
        PostModel post = newestPost();
        MainActivity activity = open(ViewRingtoneFragment.newInstance(post));

        // not saved yet: "set as ringtone" downloads the file and sets it, the cutter stays closed
        tapInSaveDialog(activity, R.id.set_auto);
        // Waits until a default ringtone URI exists, which shows that the downloaded file was set.
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
        assertTrue(new File(NasimHelper.getPostFilePath(post)).length() == 4);
        // No started activity means the cutter was not opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // saved: the same button sets it again, and "cut" opens the cutter on the saved file
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, null);
        tapInSaveDialog(activity, R.id.set_auto);
        // No waitFor is used here: the file is already saved, and the test expects the ringtone to
        // be set by the time tapInSaveDialog has idled the looper.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapInSaveDialog(activity, R.id.set_ringtone);
        assertEquals(NasimHelper.getPostFilePath(post), nextStarted(activity, CutRingtoneActivity.class).getStringExtra("path"));
    }
}
