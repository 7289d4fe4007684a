/*
 * Checks the update banner MainActivity shows when the store app's update service reports a
 * version code newer than the installed app's. The store package is installed in the shadow
 * package manager, and binding to its service is answered by a stub whose getVersionCode returns
 * storeVersionCode. That field is read at each call, so one test can build two activities against
 * two store versions.
 */
package com.bridetia.view.fragment.feed;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.bridetia.R;
import com.bridetia.db.UserSession;
import com.bridetia.stub.BackendServer;
import com.bridetia.view.activity.MainActivity;
import com.farsitel.bazaar.IUpdateCheckService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // App (and its ApiService) made after the server address is set
public class UpdateCheckTest {

    private BackendServer server;
    /**
     * Read by the stub service each time it is asked, so changing it between activity builds
     * changes the store's answer.
     */
    private int storeVersionCode;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        System.setProperty("nasim.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nasim.server");
    }

    @Test
    public void onlyANewerVersionOnBazaarShowsTheUpdateBanner() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0c";
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(app.getPackageManager()).installPackage(bazaar);
        // the store's update service, answering the version code on the store
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(bazaar.packageName, "UpdateCheckService"),
                new IUpdateCheckService.Stub() {
                    @Override
                    public int getVersionCode(String packageName) {
                        return storeVersionCode;
                    }
                });
        UserSession session = new UserSession(app);
        // Both session ids are set so MainActivity starts for a stored user.
        session.setUserId("1");
        session.setUserNasimId("x");
        // A store code of 1 is not newer than the installed app, so the banner stays hidden; 2
        // below is newer and shows it.
        storeVersionCode = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.update_layout).getVisibility());

        storeVersionCode = 2;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.update_layout).getVisibility());
        // Install opens the store's details page for this app, addressed to the store package
        // only.
        main.findViewById(R.id.install).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("bazaar://details?id=com.bridetia", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
    }
}
