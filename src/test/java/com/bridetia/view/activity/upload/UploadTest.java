/*
 * Robolectric tests that drive the app's post upload flow end to end against a local BackendServer
 * stub. Each test starts a fresh server, points the app at it through the "nasim.server" system
 * property, and logs a user in through a real ApiService. A typical test writes a media file to
 * external storage, then uses pick to go from MainActivity's new-post tab through the picker to
 * the upload screen. It then uses send to run UploadService with the Intent that screen started,
 * and checks the final notification and the post the server returns. pick and send store the
 * activity and service they create in the main and uploads fields for later assertions, and
 * waitFor keeps the main looper moving while background work finishes.
 */
package com.bridetia.view.activity.upload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.ApiServiceFactory;
import com.bridetia.api.actions.OkHttpClientFactory;
import com.bridetia.api.actions.RetrofitFactory;
import com.bridetia.db.PostModel;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.serviceAndReceiver.UploadService;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.NotificationHandlerActivity;
import com.bridetia.view.activity.other.DoneActivity;
import com.bridetia.view.feed.WallpaperCardView;
import com.bridetia.view.fragment2.ProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give Bitmap real pixels and real PNG encoding, so a file made by png carries the
 * width and height that the wallpaper tests expect back from the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class UploadTest {

    /**
     * Built fresh for every test and stopped in stopServer, so no posts or users carry over
     * between tests.
     */
    private BackendServer server;
    /**
     * Client the test uses to seed data and to read results from the server, separate from the
     * screens it drives.
     */
    private ApiService api;
    /**
     * The logged-in user, whose ids are written into UserSession so the app's screens act as this
     * user.
     */
    private UserModel me;
    /**
     * Set by pick and by tests that build MainActivity themselves; later assertions read its
     * fragments and started activities.
     */
    private MainActivity main;
    /**
     * The UploadService instance that send last created, kept so a test can inspect its shadow
     * afterwards.
     */
    private UploadService uploads;

    @Before
    public void logIn() throws Exception {
        // Port 0 lets the server take any free port; url() then gives the real address.
        server = new BackendServer(0);
        server.start();
        // Set before the ApiModule below is built, so the test's client and the app talk to this
        // server.
        System.setProperty("nasim.server", server.url());
        ApiModule module = new ApiModule();
        // Builds the same chain the app uses: an OkHttp client, then Retrofit on it, then the
        // ApiService; get() unwraps the provided service.
        api = ApiServiceFactory.create(module, RetrofitFactory.create(module, OkHttpClientFactory.provide(module))).get();
        // Login asks the server to send a code to the number; the stub records it, and sentCode
        // reads it back for verifyLogin, whose first returned user becomes me.
        api.login("+989121111111", "sms").blockingFirst();
        me = api.verifyLogin("+989121111111", server.sentCode("+989121111111")).blockingFirst().get(0);
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId(me.getUserID());
        session.setUserNasimId(me.getUserNasimID());
    }

    @After
    public void stopServer() {
        // The property is cleared too, so the next test's server address is not mixed up with this
        // one.
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Polls for up to 10 seconds, idling the main looper on each round so posted callbacks run,
     * and sleeping 20 ms so network threads can progress. The final assert fails the test if the
     * condition is still false at the deadline; for example, a condition that turns true on the
     * third round returns after about 60 ms.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static File mediaFile(String name, byte[] data) throws Exception {
        // Written at the root of external storage, where the pickers look; an existing file with
        // the same name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private static Bitmap image(int width, int height) {
        // A solid-color bitmap of the asked size, used both as PNG content and as a fake video
        // frame.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the encoded bytes keep the
        // exact width and height.
        image(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // the new-post tab of MainActivity, the post type's item, the first file of its picker: the upload screen
    private Activity pick(int type) throws Exception {
        // Kept in the main field so the tests can read its fragments and the activities it starts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        // The latest dialog is the post-type chooser that the tab opened; the given id selects the
        // post type.
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        Intent upload = next.intent;
        // A plain startActivity is recorded with requestCode -1, so a negative code means the item
        // opened the upload screen directly, as the text type does.
        if (next.requestCode >= 0) { // a picker
            Activity select = start(next.intent);
            RecyclerView list = find(select.getWindow().getDecorView(), RecyclerView.class);
            // The picker fills its list asynchronously, so rows exist only after the wait; the
            // first row is the file the test wrote.
            waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
            list.getChildAt(0).performClick();
            assertTrue(select.isFinishing());
            // Robolectric does not deliver results by itself, so the picker's result is handed
            // back to MainActivity here, which then starts the upload screen.
            shadowOf(main).receiveResult(next.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            upload = shadowOf(main).getNextStartedActivity();
        }
        return start(upload);
    }

    /**
     * Needs an explicit Intent, because the activity class is read from its component.
     */
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Depth-first search that returns the first view of the given type, including the root itself,
     * or null if there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    // types the title and tags and sends; runs UploadService with the Intent the screen started
    private Notification send(Activity screen, String title) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_title)).setText(title);
        ((EditText) screen.findViewById(R.id.edit_tags)).setText("blue");
        screen.findViewById(R.id.send).performClick();
        // The screen hands the upload to UploadService through startService; Robolectric only
        // records that call, so the service is built and run by hand below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and startId 1, as the system would
        // for a first start.
        uploads = Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until some notification's title no longer starts with the fixed in-progress
        // prefix, which is when the upload has reached its final state.
        waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> !n.extras.getString(Notification.EXTRA_TITLE).startsWith("در حال")));
        // Returns the first notification, on the assumption that a single upload leaves only one
        // behind.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private PostModel newest() {
        // First post on page 1 of the user's main feed; the tests take it to be the post just
        // uploaded.
        return api.getMainFeed(me.getUserNasimID(), "1", "0").blockingFirst().getPosts().get(0);
    }

    /**
     * Exact, whole-text match anywhere in the view tree, searched depth-first.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void wallpaperFromThePickerIsPostedWithItsTagsAndItsNotificationOpensTheProfile() throws Exception {
        // A 6x9 image, so the width and height asserted below can be traced to the file.
        mediaFile("sea.png", png(6, 9));
        Notification done = send(pick(R.id.new_wallpaper), "Sea");
        assertEquals("پست ارسال شد", done.extras.getString(Notification.EXTRA_TITLE));
        PostModel post = newest();
        assertEquals("wallpaper", post.getPostType());
        assertEquals("Sea", post.getTitle());
        assertEquals("6", post.getWidth());
        assertEquals("9", post.getHeight());
        // Comments stay open when the switch is not touched.
        assertEquals("0", post.getCloseComment());
        assertEquals("", server.lastFields("upload.php").get("Submit")); // a text part, not JSON
        // The tag "blue" that send typed places the post in that category, so it is also first
        // there.
        assertEquals(post.getPostID(), api.getCategory(me.getUserNasimID(), "1", "blue", "0").blockingFirst().getPosts().get(0).getPostID());

        // The notification's PendingIntent holds the Intent that a tap would send.
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        // The tap is handled by NotificationHandlerActivity, which switches the already running
        // MainActivity to the profile.
        Robolectric.buildActivity(NotificationHandlerActivity.class, tap).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(main.fragmentNavigator.getCurrentFrag() instanceof ProfileFragment);
    }

    @Test
    public void uploadTheServerDoesNotTakeEndsInTheErrorNotification() throws Exception {
        mediaFile("sea.png", png(2, 2));
        Activity screen = pick(R.id.new_wallpaper);
        // The server is stopped only after the screen has opened, so just the upload request
        // fails.
        server.stop();
        assertEquals("مشکلی در ارسال به\u200c وجود اومد :(", send(screen, "Sea").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void twoUploadsStartedTogetherEachEndInTheirOwnNotification() throws Exception {
        mediaFile("sea.png", png(2, 2));
        Activity screen = pick(R.id.new_wallpaper);
        ((EditText) screen.findViewById(R.id.edit_title)).setText("Sea");
        // A single tap records one service Intent, which is then started twice below.
        screen.findViewById(R.id.send).performClick();
        ServiceController<UploadService> uploads = Robolectric.buildService(UploadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The second start happens at a later clock time than the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Same service instance, same Intent, second startId, as when the system delivers a second
        // start.
        uploads.startCommand(0, 2);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both uploads must end in the success title, and the size check confirms no other
        // notification is left beside them.
        waitFor(() -> shadowOf(manager).getAllNotifications().stream().filter(n -> n.extras.getString(Notification.EXTRA_TITLE).equals("پست ارسال شد")).count() == 2);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void ringtoneFromThePickerIsPostedWithItsDurationAndACover() throws Exception {
        // Four bytes that are not real audio; the duration comes from the shadow retriever's
        // metadata for this path.
        String path = mediaFile("song.mp3", new byte[]{1, 2, 3, 4}).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        send(pick(R.id.new_ringtone), "Song");
        PostModel post = newest();
        assertEquals("ringtone", post.getPostType());
        assertEquals("Song", post.getTitle());
        assertEquals("5000", post.getDuration());
        // The file size is the byte count of the file written above.
        assertEquals("4", post.getFileSize());
        // A ringtone post also gets a JPEG cover image.
        assertTrue(post.getThumbnailUrl().endsWith(".jpg"));
    }

    // a 1x1 gif
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, (byte) 0xff,
            (byte) 0xff, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    @Test
    public void gifFromThePickerIsPostedAsAGif() throws Exception {
        mediaFile("cat.gif", GIF);
        send(pick(R.id.new_gif), "Cat");
        PostModel post = newest();
        assertEquals("gif", post.getPostType());
        assertTrue(post.getGifUrl().endsWith(".gif"));
        // The width comes from the GIF's own header.
        assertEquals("1", post.getWidth());
    }

    @Test
    public void shortMp4FromTheGifPickerIsPostedAsAGif() throws Exception {
        String path = mediaFile("dance.mp4", new byte[]{5, 6, 7}).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Gives the retriever a 4x2 frame at time 1, and the width and height asserted below come
        // from it.
        ShadowMediaMetadataRetriever.addFrame(path, 1, image(4, 2));
        send(pick(R.id.new_gif), "Dance");
        PostModel post = newest();
        assertEquals("gif", post.getPostType());
        // An MP4 picked from the GIF picker keeps its video file but is posted with the gif type.
        assertTrue(post.getGifUrl().endsWith(".mp4"));
        assertEquals("4", post.getWidth());
        assertEquals("2", post.getHeight());
    }

    @Test
    public void gifPickerWithNothingToPickSaysSoAndStopsItsSpinner() throws Exception {
        // No media file is written, so the picker has nothing to list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.new_gif).performClick();
        Activity picker = start(shadowOf(main).getNextStartedActivityForResult().intent);
        waitFor(() -> picker.findViewById(R.id.no_media).getVisibility() == View.VISIBLE);
        // The refresh spinner must stop even though the load found nothing.
        assertFalse(((SwipeRefreshLayout) picker.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void videoFromThePickerIsPostedWithItsSizeDurationAndClosedComments() throws Exception {
        String path = mediaFile("trip.mp4", new byte[]{5, 6, 7, 8, 9}).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        // The frame supplies the video's 8-pixel width.
        ShadowMediaMetadataRetriever.addFrame(path, 1, image(8, 6));
        Activity screen = pick(R.id.new_video);
        ((CompoundButton) screen.findViewById(R.id.switch_close_comment)).setChecked(true);
        send(screen, "Trip");
        assertFalse(shadowOf(uploads).isStoppedBySelf()); // a video upload is not stopped while it runs
        PostModel post = newest();
        assertEquals("1", post.getCloseComment());
        assertEquals("video", post.getPostType());
        assertEquals("120000", post.getDuration());
        assertEquals("8", post.getWidth());
        // The size is the five bytes written to the file.
        assertEquals("5", post.getFileSize());
    }

    @Test
    public void typedTextIsPosted() throws Exception {
        // The text type opens its screen directly, with no picker.
        Activity screen = pick(R.id.new_text);
        ((EditText) screen.findViewById(R.id.edit_title)).setText("Salam #hello");
        screen.findViewById(R.id.send).performClick();
        // A text post is sent without UploadService; the screen finishes once the post is done.
        waitFor(screen::isFinishing);
        PostModel post = newest();
        assertEquals("text", post.getPostType());
        // For text posts, what is typed in the title field becomes the post's description.
        assertEquals("Salam #hello", post.getDescription());
    }

    @Test
    public void emptyTitleOrNoFileOrNoTextIsRefused() throws Exception {
        // A one-byte file is enough, since the checks here stop before any upload.
        mediaFile("sea.jpg", new byte[]{1});
        Activity screen = pick(R.id.new_wallpaper);
        // Sending with an empty title is refused with a toast.
        screen.findViewById(R.id.send).performClick();
        assertEquals("یه عنوان برای پست بنویس", ShadowToast.getTextOfLatestToast());
        // Opened without an Intent, the wallpaper screen has no file, so a title alone is refused.
        Activity noFile = Robolectric.buildActivity(UploadWallpaperActivity.class).setup().get();
        ((EditText) noFile.findViewById(R.id.edit_title)).setText("Sea");
        noFile.findViewById(R.id.send).performClick();
        assertEquals("فایلی انتخاب نشده!", ShadowToast.getTextOfLatestToast());
        // An empty text screen is refused too.
        Activity text = Robolectric.buildActivity(UploadTextActivity.class).setup().get();
        text.findViewById(R.id.send).performClick();
        assertEquals("متن پست رو بنویس", ShadowToast.getTextOfLatestToast());
        // None of the three refusals started a service or finished its screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(screen.isFinishing() || noFile.isFinishing() || text.isFinishing());
    }

    @Test
    public void ownPostEditedFromItsOptionsShowsTheNewTitleInTheProfile() throws Exception {
        MediaType text = MediaType.parse("text/plain");
        // Posts a 2x2 wallpaper titled "Old" straight through the API, so the profile has a post
        // of this user to edit.
        api.uploadPhoto(MultipartBody.Part.createFormData("image", "a.png", RequestBody.create(text, png(2, 2))),
                RequestBody.create(text, "Old"), RequestBody.create(text, ""), RequestBody.create(text, me.getUserNasimID()),
                RequestBody.create(text, "2"), RequestBody.create(text, "2"), RequestBody.create(text, "1"), RequestBody.create(text, ""), RequestBody.create(text, "0")).blockingFirst();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        View root = main.getWindow().getDecorView();
        // The profile loads its posts asynchronously; the old title must be shown before the card
        // can be used.
        waitFor(() -> shows(root, "Old"));
        find(root, WallpaperCardView.class).getIcMore().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        // The update option starts the upload screen in edit mode with the post's data in its
        // Intent.
        Intent edit = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(UploadWallpaperActivity.class, edit).setup().get();
        EditText title = (EditText) screen.findViewById(R.id.edit_title);
        // The edit screen is prefilled with the existing title.
        assertEquals("Old", title.getText().toString());
        title.setText("New");
        ((CompoundButton) screen.findViewById(R.id.switch_close_comment)).setChecked(true);
        screen.findViewById(R.id.send).performClick();
        waitFor(screen::isFinishing);
        // The profile shows the new title without reopening, and the server also holds it along
        // with the closed comments.
        assertTrue(shows(root, "New"));
        assertEquals("New", newest().getTitle());
        assertEquals("1", newest().getCloseComment());
    }

    @Test
    public void doneScreensNasimButtonSendsTheSavedWallpaperOrRingtone() throws Exception {
        for (String type : new String[]{"wallpaper", "ringtone"}) {
            // The file's content does not matter here, since only the Intent extras are checked;
            // the extension is what differs.
            String path = mediaFile(type + (type.equals("wallpaper") ? ".png" : ".mp3"), png(3, 3)).getAbsolutePath();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoneActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("path", path);
            intent.putExtra("title", "Done");
            Activity done = Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
            done.findViewById(R.id.nasim_icon).performClick();
            Intent upload = shadowOf(done).getNextStartedActivity();
            // The done screen hands the file on through an app-specific UPLOAD action.
            assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".UPLOAD", upload.getAction());
            Activity screen = start(upload);
            // The type extra chooses which upload screen opens.
            assertEquals(type.equals("wallpaper") ? UploadWallpaperActivity.class : UploadRingtoneActivity.class, screen.getClass());
            ((EditText) screen.findViewById(R.id.edit_title)).setText("Art");
            screen.findViewById(R.id.send).performClick();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The service receives the same type and file path that the done screen was given.
            assertEquals(type, service.getStringExtra("type"));
            assertEquals(path, service.getStringExtra("filePath"));
        }
    }
}
