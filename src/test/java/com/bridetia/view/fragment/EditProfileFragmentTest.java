/*
 * Drives the profile editor inside a Robolectric MainActivity against a local BackendServer.
 * Before each test the server is started and the app is pointed at it, then a user is logged in,
 * the own profile tab is opened and its edit button is tapped. Tests then fill the form through
 * save, pick an avatar through the picker activity's result, feed the editor a file that is no
 * picture, or log out. They check the outcome in UserSession, in the server's data read back
 * through api(), and in the activity's fragment stack.
 */
package com.bridetia.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridetia.R;
import com.bridetia.db.UserModel;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.auth.LoginActivity;
import com.bridetia.view.activity.selection.SelectImageActivity;
import com.bridetia.view.fragment.feed.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.bridetia.view.activity.auth.LoginActivityTest.api;
import static com.bridetia.view.activity.auth.LoginActivityTest.logIn;
import static com.bridetia.view.activity.auth.LoginActivityTest.register;
import static com.bridetia.view.activity.auth.LoginActivityTest.tapRow;
import static com.bridetia.view.activity.auth.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app's ApiService is made with the backend's address
public class EditProfileFragmentTest {

    private BackendServer server;
    private UserModel me;
    private UserSession session;
    private MainActivity main;
    private View edit;

    @Before
    public void openEditProfile() throws Exception {
        server = new BackendServer(0);
        server.start();
        // Cleared again in stopServer, so each test sees only its own server's address.
        System.setProperty("nasim.server", server.url());
        me = logIn(server, "+989121111111", "Sara");
        session = new UserSession(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0).performClick();
        View profile = main.getCurrentFragment().getView();
        // The settings icon turning visible marks the own profile as loaded; only then is
        // btn_follow tapped as the edit button.
        waitFor(() -> profile.findViewById(R.id.ic_settings).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.btn_follow).performClick(); // "ویرایش نمایه" on the own profile
        assertTrue(main.getCurrentFragment() instanceof EditProfileFragment);
        edit = main.getCurrentFragment().getView();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    /**
     * Fills the three fields and taps send; the answer comes back asynchronously, so callers wait
     * on a toast or a fragment change rather than asserting at once.
     */
    private void save(String name, String username, String bio) {
        ((EditText) edit.findViewById(R.id.edit_name)).setText(name);
        ((EditText) edit.findViewById(R.id.username)).setText(username);
        ((EditText) edit.findViewById(R.id.bio)).setText(bio);
        edit.findViewById(R.id.send_data).performClick();
    }

    @Test
    public void profileEditIsSavedButATakenUsernameIsRefused() throws Exception {
        UserModel other = register(server, "+989122222222", "Ali");
        // The second user is given the username the form will try, through the API directly, so
        // the server already holds it when the editor sends it.
        api().updateProfile(other.getUserNasimID(), "taken_name", "Ali", "", "").blockingFirst();

        save("Sara B", "taken_name", "hi");
        // The refusal toast is awaited first; after it the editor must still be shown and the
        // session must keep the old display name, since a refused save changes nothing locally.
        waitFor(() -> "این نام‌کاربری قبلا انتخاب شده!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getCurrentFragment() instanceof EditProfileFragment);
        assertEquals("Sara", session.getDisplayName());

        // A free username is accepted: the editor closes, the session holds all three new values,
        // and the server finds the same user ID and bio under the new name.
        save("Sara B", "sara_b", "hi there");
        waitFor(() -> !(main.getCurrentFragment() instanceof EditProfileFragment));
        assertEquals("Sara B", session.getDisplayName());
        assertEquals("sara_b", session.getUsername());
        assertEquals("hi there", session.getBio());
        UserModel shown = api().getUserProfileByName(me.getUserNasimID(), "sara_b").blockingFirst().getUser();
        assertEquals(me.getUserID(), shown.getUserID());
        assertEquals("hi there", shown.getBio());
    }

    @Test
    public void photoPickedIsCutToA256SquareUploadedAndItsUrlKept() throws Exception {
        // A 640x480 JPEG is written to external storage as the one file the picker grid is
        // expected to list, so the single row tapped is this photo.
        File pictures = Environment.getExternalStorageDirectory();
        pictures.mkdirs();
        File photo = new File(pictures, "me.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        edit.findViewById(R.id.fab_edit_profile_image).performClick();
        // The fab starts the picker for a result; the picker is built from that same intent, and
        // its result is handed back to main by hand through receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick.intent).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_wallpapers);
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        tapRow(grid, 0);
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The session's avatar URL changes only after the upload answers, so the wait ends once it
        // points at this server.
        waitFor(() -> session.getAvatarUrl().startsWith(server.url()));
        assertEquals("", server.lastFields("avatar.php").get("do")); // a text part, not JSON
        assertEquals(session.getAvatarUrl(), api().getUserProfile(me.getUserNasimID(), me.getUserID()).blockingFirst().getUser().getAvatarUrl());
        // Only the bounds are decoded: the 640x480 photo, wider than tall, must be stored as a 256
        // by 256 square.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = new URL(session.getAvatarUrl()).openStream()) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(256, size.outWidth);
        assertEquals(256, size.outHeight);
    }

    @Test
    public void aPickedFileThatIsNoPictureLeavesNoDialog() throws Exception {
        // The file has a picture's name but text bytes, and it reaches the editor through the path
        // extra of an OK result, as the picker would send it.
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        edit.findViewById(R.id.fab_edit_profile_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", notAPicture.getPath()));
        // The latest dialog is taken right after the result is delivered; the wait fails if it is
        // still shown once the bad file has been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void logoutAsksThenClearsTheSessionGoesHomeAndOpensTheLogin() throws Exception {
        // Logout asks first: only the dialog's exit button clears the session.
        edit.findViewById(R.id.ic_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertFalse(session.isLoggedIn());
        // The navigator is switched to stack 4, the one that shows MainFragment once the new login
        // result arrives.
        assertEquals(4, main.fragmentNavigator.getCurrentStackIndex());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result with request code 998; receiveResult below
        // answers it through the same intent.
        assertEquals(998, login.requestCode);

        // A new user is logged in on the server before the OK result is delivered; on that result
        // main must show MainFragment with the bottom bar visible again.
        logIn(server, "+989123333333", "Reza");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
    }
}
