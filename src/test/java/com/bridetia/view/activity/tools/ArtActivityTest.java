/*
 * Exercises the art maker, ArtActivity. The tests cover adding gallery images, online images,
 * stickers, typed and clipboard text, filters, drawings and fonts, plus undo and redo, projects
 * kept in the database, and saving the work as a PNG. Each test logs a user in on a fresh stub
 * server. Helpers open the art maker, tap tool rows after scrolling them into view, and pair
 * started() with answer() to run a picker screen and hand its result back. Native graphics make
 * bitmaps real, so saved and edited images are checked by their pixels.
 */
package com.bridetia.view.activity.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.ProjectModel;
import com.bridetia.db.UserModel;
import com.bridetia.helper.NasimHelper;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.other.DoneActivity;
import com.bridetia.view.activity.selection.SelectArtImageActivity;
import com.bridetia.view.activity.selection.SelectArtTextActivity;
import com.bridetia.view.activity.selection.SelectImageActivity;
import com.bridetia.view.activity.selection.SelectProjectActivity;
import com.bridetia.view.activity.selection.SelectStickerActivity;
import com.bridetia.view.customView.ArtImageView;
import com.bridetia.view.customView.ArtTextView;
import com.bridetia.view.feed.ProjectItemView;
import com.bridetia.view.feed.StickerPanelView;
import com.bridetia.view.fragment2.BrowseTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.bridetia.view.activity.auth.LoginActivityTest.api;
import static com.bridetia.view.activity.auth.LoginActivityTest.logIn;
import static com.bridetia.view.activity.auth.LoginActivityTest.tapRow;
import static com.bridetia.view.activity.auth.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class ArtActivityTest {

    /**
     * Opaque, with red 51, green 102 and blue 204. It fills the test images so their pixels can be
     * found again after scaling, filtering and saving.
     */
    private static final int BLUE = 0xff3366cc;
    private BackendServer server;
    /**
     * The logged-in user, whose id is sent with the uploads and comments that seed the server.
     */
    private UserModel me;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
        me = logIn(server, "+989121111111", "Sara");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * A 60 x 40 image in solid BLUE at full PNG quality; the uploads below send "60" and "40"
     * alongside it.
     */
    private static byte[] bluePng() {
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Runs the main-looper tasks due within this much looper time, advancing its clock; used
     * wherever a screen posts work with a delay.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Dashboard's first tool
    private static ArtActivity openArt() {
        // Tab 1 of the bottom navigation holds the tools list, and 200 ms lets it bind before row
        // 0 is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        idle(200);
        tapRow(main.findViewById(R.id.rv_tools), 0);
        // visible() attaches the window, which the focus tracking below needs.
        ArtActivity art = Robolectric.buildActivity(ArtActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // the art maker acts on the focused view; Robolectric's getCurrentFocus answers what a test sets: the window's focus
        View window = art.getWindow().getDecorView();
        Runnable follow = () -> shadowOf(art).setCurrentFocus(window.findFocus());
        window.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> follow.run());
        // The recorded focus is refreshed after every layout as well as on focus changes.
        window.getViewTreeObserver().addOnGlobalLayoutListener(follow::run);
        // 300 ms lets the art maker finish its first layout before the test acts.
        idle(300);
        return art;
    }

    private static ViewGroup canvas(Activity art) {
        // The first child of art_parent is the canvas. Its children are the placed items in the
        // order added, which the index checks in the tests rely on.
        return (ViewGroup) ((ViewGroup) art.findViewById(R.id.art_parent)).getChildAt(0);
    }

    /**
     * Shared by started() and answer(). Each started() overwrites it, so a picker must be answered
     * before the next one is started.
     */
    private ShadowActivity.IntentForResult request;

    // the screen that the last tap started for a result
    private <T extends Activity> T started(Activity from, Class<T> screen) {
        request = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the tap started a different screen than expected.
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().visible().get();
    }

    private void answer(Activity to, Activity screen) throws Exception {
        // Waits until the picker finishes itself, then passes its result code and data to the
        // waiting activity under the recorded request.
        waitFor(screen::isFinishing);
        shadowOf(to).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void tool(Activity art, int list, int position) throws Exception {
        // tapRow needs a laid-out view holder, which a row out of view lacks. Scrolling first and
        // waiting for the holder makes far rows such as 7 and 8 tappable.
        RecyclerView tools = (RecyclerView) art.findViewById(list);
        tools.scrollToPosition(position);
        waitFor(() -> tools.findViewHolderForAdapterPosition(position) != null);
        tapRow(tools, position);
    }

    private void pickGalleryFile(ArtActivity art, byte[] data) throws Exception {
        // The wait below expects exactly one image listed, so the Pictures folder must hold just
        // this file, rewritten under the same name on each call.
        FileOutputStream out = new FileOutputStream(new File(NasimHelper.getOrCreateAppDir("/Pictures/"), "blue.png"));
        out.write(data);
        out.close();
        tool(art, R.id.rv_tools, 0);
        SelectImageActivity picker = started(art, SelectImageActivity.class);
        RecyclerView images = (RecyclerView) picker.findViewById(R.id.rv_wallpapers);
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        // A short idle lets the picker's row bind before it is tapped.
        idle(10);
        tapRow(images, 0);
        answer(art, picker);
    }

    private ArtImageView addGalleryImage(ArtActivity art) throws Exception {
        // New items are appended, so the image lands at index before, and its drawable is waited
        // for separately.
        int before = canvas(art).getChildCount();
        pickGalleryFile(art, bluePng());
        waitFor(() -> canvas(art).getChildCount() == before + 1);
        ArtImageView image = (ArtImageView) canvas(art).getChildAt(before);
        waitFor(() -> image.getDrawable() != null);
        return image;
    }

    private void wallpaper(ApiService api) {
        // Posts a wallpaper to the stub as a multipart image part plus plain-text fields, with the
        // test image's 60 and 40 among them.
        MultipartBody.Part file = MultipartBody.Part.createFormData("image", "sea.png", RequestBody.create(MediaType.parse("image/png"), bluePng()));
        api.uploadPhoto(file, text("Sea"), text("sea"), text(me.getUserNasimID()), text("60"), text("40"), text("1"), text(""), text("0")).blockingFirst();
    }

    // 21 posts of the screen's type and one of another match "sea": page 2 holds one of each. Then a search that
    // matches nothing, and one that the server does not answer.
    private void searchPagesOnAndAgain(int tool, Class<? extends Activity> screen, Runnable ofType, Runnable other) throws Exception {
        // Posting order: one of the screen's type, then the other kind, then 20 more of the type.
        ofType.run();
        other.run();
        for (int i = 0; i < 20; i++)
            ofType.run();
        ArtActivity art = openArt();
        tool(art, R.id.rv_tools, tool);
        Activity search = started(art, screen);
        EditText query = (EditText) search.findViewById(R.id.edit_search);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_posts);
        query.setText("sea");
        search.findViewById(R.id.ic_search).performClick();
        // Page 1 holds 20 rows.
        waitFor(() -> found.getAdapter().getItemCount() == 20);
        List<Integer> inserted = BrowseTest.inserts(found);
        idle(10);
        // Scrolling far past the end asks for page 2, which adds only the 21st match.
        found.scrollBy(0, 100000);
        waitFor(() -> found.getAdapter().getItemCount() == 21);
        assertEquals(Arrays.asList(20, 1), inserted); // after page 1's rows, the other type left out
        // A new query starts at page 1 again and replaces the rows, so a search without matches
        // empties the list.
        query.setText("nothing");
        search.findViewById(R.id.ic_search).performClick(); // from page 1 again
        waitFor(() -> found.getAdapter().getItemCount() == 0);
        // With the server down, the refresh spinner must show at once and stop again when the
        // request fails.
        server.stop();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) search.findViewById(R.id.refreshLayout);
        search.findViewById(R.id.ic_search).performClick();
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void onlineImageSearchPagesOnStartsAgainAndStopsOnAFailure() throws Exception {
        ApiService api = api();
        // Tool 1 opens the online image search: wallpapers are its type and comments are the other
        // kind.
        searchPagesOnAndAgain(1, SelectArtImageActivity.class, () -> wallpaper(api),
                () -> api.sendComment("Sea", "sea", "sea", me.getUserNasimID(), "0").blockingFirst());
    }

    @Test
    public void onlineTextSearchPagesOnStartsAgainAndStopsOnAFailure() throws Exception {
        ApiService api = api();
        // Tool 4 opens the online text search, so the roles swap: comments are counted and the
        // wallpaper is left out.
        searchPagesOnAndAgain(4, SelectArtTextActivity.class,
                () -> api.sendComment("Sea", "sea", "sea", me.getUserNasimID(), "0").blockingFirst(), () -> wallpaper(api));
    }

    @Test
    public void appsTappedAgainWhileTheyLoadAreListedOnce() throws Exception {
        ArtActivity art = openArt();
        // tool() taps row 8 once, and the direct tapRow taps it again while the list still loads;
        // the list must still end with a single entry.
        tool(art, R.id.rv_tools, 8);
        tapRow(art.findViewById(R.id.rv_tools), 8);
        waitFor(() -> art.findViewById(R.id.app_progressbar).getVisibility() == View.GONE);
        idle(300);
        assertEquals(1, ((RecyclerView) art.findViewById(R.id.rv_list_apps)).getAdapter().getItemCount()); // the app itself
    }

    @Test
    public void aGalleryFileThatIsNoImageIsNotAdded() throws Exception {
        ArtActivity art = openArt();
        // Bytes that are no image: the canvas must stay empty, and a toast reports the unreadable
        // file.
        pickGalleryFile(art, "no image".getBytes());
        waitFor(() -> "این فایل قابل خواندن نیست!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, canvas(art).getChildCount());
    }

    @Test
    public void aFontPackWithoutAFontLeavesTheArtMakerOpen() throws Exception {
        ArtActivity art = openArt();
        // A local server on a free loopback port that answers every path with 200 and the two
        // bytes "no".
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", e -> {
            e.sendResponseHeaders(200, 2);
            e.getResponseBody().write("no".getBytes());
            e.close();
        });
        host.start();
        System.setProperty("nasim.server", "http://127.0.0.1:" + host.getAddress().getPort()); // the fonts' host sends no zip
        art.findViewById(R.id.download_fonts).performClick();
        RecyclerView fonts = (RecyclerView) art.findViewById(R.id.rv_fonts);
        waitFor(() -> fonts.getVisibility() == View.VISIBLE);
        idle(300);
        // The fonts list is shown but holds no fonts.
        assertEquals(0, fonts.getAdapter().getItemCount());
        // Stopped with no delay; the property pointing at it is cleared by stopServer.
        host.stop(0);
    }

    private static void typeText(Activity art, String text) {
        // Tool row 3 opens a dialog with a text field. Confirming adds the text to the canvas, and
        // 300 ms lets it be laid out.
        tapRow(art.findViewById(R.id.rv_tools), 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(10);
        ((EditText) dialog.findViewById(R.id.edit_tx)).setText(text);
        dialog.findViewById(R.id.confirm).performClick();
        idle(300);
    }

    // a pixel of about this colour (scaling blends the edges)
    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Matches a nearly opaque pixel whose channels each lie within 7 of the colour.
                // For BLUE (51, 102, 204), a pixel of (55, 100, 200) counts and one of (60, 102,
                // 204) does not. It returns at the first match, otherwise after scanning every
                // pixel.
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 240 && Math.abs(Color.red(p) - Color.red(color)) < 8
                        && Math.abs(Color.green(p) - Color.green(color)) < 8 && Math.abs(Color.blue(p) - Color.blue(color)) < 8)
                    return true;
            }
        return false;
    }

    private static RequestBody text(String value) {
        // A text/plain form field for the multipart upload calls.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private static void drag(View view, float dx, float dy) {
        // One down, one move and one up, all stamped with the same time, starting from a touch at
        // (10, 10). The tests expect a free item to end up dx, dy from where it was.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    @Test
    public void anOnlineImageAndATypedTextInADownloadedFontAreSavedAsAPng() throws Exception {
        // Uploads the image that the search for "sea" must find as its single result.
        MultipartBody.Part file = MultipartBody.Part.createFormData("image", "sea.png", RequestBody.create(MediaType.parse("image/png"), bluePng()));
        api().uploadPhoto(file, text("Sea"), text("sea"), text(me.getUserNasimID()), text("60"), text("40"), text("1"), text(""), text("0")).blockingFirst();
        ArtActivity art = openArt();
        tool(art, R.id.rv_tools, 1);
        SelectArtImageActivity search = started(art, SelectArtImageActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("sea");
        search.findViewById(R.id.ic_search).performClick();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_posts);
        waitFor(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        tapRow(found, 0);
        answer(art, search);
        // downloaded into the app's wallpaper folder, where the app looks for it next time
        String path = shadowOf(search).getResultIntent().getStringExtra("path");
        assertTrue(path, path.startsWith(NasimHelper.getOrCreateAppDir("/Nasim/Nasim Wallpaper/")));
        waitFor(() -> canvas(art).getChildCount() == 1 && ((ImageView) canvas(art).getChildAt(0)).getDrawable() != null);

        typeText(art, "Hello");
        // The typed text is the second item and also the focused one, as reported through
        // openArt's focus tracking; the font tool acts on it.
        ArtTextView hello = (ArtTextView) canvas(art).getChildAt(1);
        assertEquals(hello, art.getCurrentFocus());
        tool(art, R.id.rv_tools_text, 3); // font: none yet, so download the Persian pack
        art.findViewById(R.id.download_fonts).performClick();
        RecyclerView fonts = (RecyclerView) art.findViewById(R.id.rv_fonts);
        // The pack yields one font, listed as the only row. Tapping it points the focused text at
        // that file in the app's fonts folder.
        waitFor(() -> fonts.getAdapter().getItemCount() == 1 && fonts.getChildCount() == 1);
        tapRow(fonts, 0);
        assertEquals(new File(NasimHelper.getOrCreateAppDir("/Nasim/fonts/"), "/fa/IRANSansMobileFa.ttf").getPath(), hello.getFontPath());

        // Saving to the gallery finishes the art maker and starts DoneActivity with the PNG's
        // path. The file must contain both the image's blue and the text's colour.
        art.findViewById(R.id.saveArt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_to_gallery).performClick();
        waitFor(art::isFinishing);
        Intent done = shadowOf(art).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getStringExtra("path").startsWith(NasimHelper.getOrCreateAppDir("/Nasim/Nasim Wallpaper/")));
        Bitmap png = BitmapFactory.decodeFile(done.getStringExtra("path"));
        assertTrue(hasColor(png, BLUE));
        assertTrue(hasColor(png, hello.getCurrentTextColor()));
    }

    @Test
    public void aStickerFromAPackIsDownloadedAndPlaced() throws Exception {
        ArtActivity art = openArt();
        tool(art, R.id.rv_tools, 7);
        SelectStickerActivity picker = started(art, SelectStickerActivity.class);
        RecyclerView packs = (RecyclerView) picker.findViewById(R.id.rv_stickers);
        waitFor(() -> packs.getAdapter().getItemCount() == 2 && packs.getChildCount() == 2);
        // Each pack's panel holds its own sticker list; position 1 is the one whose file,
        // heart.png, is checked below.
        RecyclerView faces = ((StickerPanelView) packs.getChildAt(0)).getStickersList();
        waitFor(() -> faces.getChildCount() == 3);
        ImageView heart = (ImageView) ((ViewGroup) faces.findViewHolderForAdapterPosition(1).itemView).getChildAt(0);
        waitFor(() -> !(heart.getDrawable() instanceof GradientDrawable)); // the pack's image from the server, not the placeholder
        tapRow(faces, 1);
        answer(art, picker);
        // The picker saves the sticker into the app's temp folder and returns that path, and the
        // placed item is flagged as a sticker.
        assertEquals(new File(NasimHelper.getOrCreateAppDir("/AppData/.temp/"), "heart.png").getPath(),
                shadowOf(picker).getResultIntent().getStringExtra("path"));
        ArtImageView sticker = (ArtImageView) canvas(art).getChildAt(0);
        assertTrue(sticker.isSticker());
        waitFor(() -> sticker.getDrawable() != null);
        assertTrue(hasColor(NasimHelper.drawableToBitmap(sticker.getDrawable()), 0xffE53935));

        // one that can't be downloaded: the picker says so and stays
        tool(art, R.id.rv_tools, 7);
        SelectStickerActivity again = started(art, SelectStickerActivity.class);
        RecyclerView packsAgain = (RecyclerView) again.findViewById(R.id.rv_stickers);
        waitFor(() -> packsAgain.getChildCount() == 2);
        RecyclerView facesAgain = ((StickerPanelView) packsAgain.getChildAt(0)).getStickersList();
        waitFor(() -> facesAgain.getChildCount() == 3);
        // The server is stopped only after both lists are shown, so only the sticker download
        // fails.
        server.stop();
        tapRow(facesAgain, 0);
        // The download dialog must close after the failure, while the picker shows a toast and
        // stays open.
        Dialog download = ShadowDialog.getLatestDialog();
        waitFor(() -> !download.isShowing());
        assertEquals("دانلود انجام نشد!", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aFilterTurnsTheFocusedImageGrey() throws Exception {
        ArtActivity art = openArt();
        ArtImageView image = addGalleryImage(art);
        // Kept by reference: the wait below ends when the image holds a new cached array, not when
        // bytes change in place.
        byte[] before = image.getImageCache();
        idle(100);
        tool(art, R.id.rv_tools_image, 2);
        RecyclerView filters = (RecyclerView) art.findViewById(R.id.rv_filters);
        filters.scrollToPosition(13);
        waitFor(() -> filters.findViewHolderForAdapterPosition(13) != null);
        tapRow(filters, 13); // grayscale
        waitFor(() -> image.getImageCache() != before); // kept when the filtered image is shown
        Bitmap kept = BitmapFactory.decodeByteArray(image.getImageCache(), 0, image.getImageCache().length);
        int p = kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2);
        // A grey pixel has equal red and blue, which BLUE (51 and 204) lacks. The second check
        // rejects a grey whose red equals BLUE's 51.
        assertTrue(Color.red(p) == Color.blue(p) && Color.red(p) != Color.red(BLUE));
    }

    @Test
    public void aDrawingOnTheFocusedImageComesBackWhole() throws Exception {
        ArtActivity art = openArt();
        addGalleryImage(art);
        idle(100);
        tool(art, R.id.rv_tools_image, 3);
        DrawActivity draw = started(art, DrawActivity.class);
        // The bytes handed to DrawActivity are decoded so their size can be compared with what
        // comes back.
        byte[] sent = request.intent.getByteArrayExtra("bytes");
        Bitmap source = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        View drawing = draw.findViewById(R.id.drawView);
        waitFor(() -> ((ImageView) drawing).getDrawable() != null);
        idle(300);
        // A stroke of 30 by 20 pixels from (10, 10) on the draw view.
        drag(drawing, 30, 20);
        draw.findViewById(R.id.saveDraw).performClick();
        answer(art, draw);
        byte[] drawn = shadowOf(draw).getResultIntent().getByteArrayExtra("bitmap");
        Bitmap result = BitmapFactory.decodeByteArray(drawn, 0, drawn.length);
        // The drawing must come back at the size of the bitmap sent, not at the view's size.
        assertEquals(source.getWidth() + "x" + source.getHeight(), result.getWidth() + "x" + result.getHeight());
        assertTrue(hasColor(Bitmap.createBitmap(result, 0, 0, result.getWidth(), 3), BLUE)); // the image's top rows, no band
        assertTrue(hasColor(result, Color.WHITE)); // and the stroke
    }

    @Test
    public void undoTakesBackTheLastStepAndRedoBringsItAgain() throws Exception {
        ArtActivity art = openArt();
        addGalleryImage(art);
        ((ClipboardManager) art.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "Copied"));
        tool(art, R.id.rv_tools, 5); // text from the clipboard
        assertEquals(2, canvas(art).getChildCount());

        // Each undo removes the newest item first, and redo brings the items back in the order
        // they were added: the image before the text.
        art.findViewById(R.id.undo).performClick();
        assertEquals(1, canvas(art).getChildCount());
        art.findViewById(R.id.undo).performClick();
        assertEquals(0, canvas(art).getChildCount());
        art.findViewById(R.id.redo).performClick();
        ImageView image = (ImageView) canvas(art).getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        art.findViewById(R.id.redo).performClick();
        assertEquals(2, canvas(art).getChildCount());
        assertEquals("Copied", ((ArtTextView) canvas(art).getChildAt(1)).getText().toString());
        // a step after a redo is taken back alone
        View copied = canvas(art).getChildAt(1);
        float x = copied.getX();
        // Drags the text by 40; one undo must put it back at its old x within half a pixel.
        drag(copied, 40, 0);
        art.findViewById(R.id.undo).performClick();
        assertEquals(x, canvas(art).getChildAt(1).getX(), 0.5f);
    }

    /**
     * Save, then save as project, then name it. The success toast is awaited and then cleared, so
     * a later save cannot pass on this toast.
     */
    private static void saveProject(Activity art, String name) throws Exception {
        art.findViewById(R.id.saveArt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_project).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.edit_tx)).setText(name);
        idle(10);
        naming.findViewById(R.id.confirm).performClick();
        waitFor(() -> "با موفقیت ذخیره شد :)".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private RecyclerView openProjects(Activity art, int count) throws Exception {
        // Opens the project picker and waits until count rows are laid out; the picker itself is
        // the rows' context.
        art.findViewById(R.id.import_project).performClick();
        RecyclerView list = (RecyclerView) started(art, SelectProjectActivity.class).findViewById(R.id.rv_projects);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    private static String name(RecyclerView projects, int row) {
        // Each row is a ProjectItemView that shows the project's name.
        return ((ProjectItemView) projects.getChildAt(row)).getProjectName().getText().toString();
    }

    @Test
    public void aProjectKeepsEveryItemAndOpensAgainUntilDeleted() throws Exception {
        ArtActivity art = openArt();
        addGalleryImage(art);
        typeText(art, "Hi");
        ArtTextView hi = (ArtTextView) canvas(art).getChildAt(1);
        // The first drag moves the text by 40; after the lock icon is tapped, a second drag leaves
        // it there.
        float x = hi.getX();
        drag(hi, 40, 30);
        assertEquals(x + 40, hi.getX(), 0.5f);
        art.findViewById(R.id.ic_lock).performClick(); // locked: no longer dragged
        drag(hi, 40, 30);
        assertEquals(x + 40, hi.getX(), 0.5f);
        saveProject(art, "Card");

        ArtActivity again = openArt();
        RecyclerView projects = openProjects(again, 1);
        assertEquals("Card", name(projects, 0));
        tapRow(projects, 0);
        // The picker is taken from the list's context so its result can be handed back.
        answer(again, (Activity) projects.getContext());
        assertEquals(2, canvas(again).getChildCount());
        ArtImageView image = (ArtImageView) canvas(again).getChildAt(0);
        assertFalse(image.isSticker());
        waitFor(() -> image.getDrawable() != null);
        ArtTextView restored = (ArtTextView) canvas(again).getChildAt(1);
        assertEquals("Hi", restored.getText().toString());
        // The restored text keeps its moved position and its locked state, so it cannot be
        // dragged.
        assertEquals(x + 40, restored.getX(), 0.5f);
        assertFalse(restored.isDraggable());
        saveProject(again, "Card 2"); // the restored work is kept again

        projects = openProjects(again, 2);
        // The newest project is listed first: Card 2 at row 0 and Card at row 1, which is deleted
        // after the dialog is confirmed.
        assertEquals("Card 2", name(projects, 0));
        ((ProjectItemView) projects.getChildAt(1)).getDelete().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        // Counts the rows in the database itself rather than in the list.
        assertEquals(1, ProjectModel.count(ProjectModel.class));
        assertEquals("Card 2", ProjectModel.first(ProjectModel.class).getProjectName());
    }

    @Test
    public void leavingWithUnsavedWorkAsksFirst() throws Exception {
        ArtActivity art = openArt();
        // Unsaved text on the canvas makes back ask first: cancel keeps the work and the screen,
        // while exit closes it.
        typeText(art, "Draft");
        art.findViewById(R.id.ic_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(art.isFinishing());
        assertEquals(1, canvas(art).getChildCount());
        art.findViewById(R.id.ic_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(art.isFinishing());
    }
}
