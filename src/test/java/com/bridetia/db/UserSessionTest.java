/*
 * Checks that UserSession keeps its values in storage rather than only in the instance. Values set
 * on one instance are read back by a new instance on the same context, including pairs whose
 * setter and getter have different names. Later changes are read back too, and clearSession logs
 * the user out.
 */
package com.bridetia.db;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valueWrittenUnderOneNameIsReadUnderAnotherThroughANewSession() {
        UserSession writer = new UserSession(context);
        writer.setUserId("17");
        // Read back below through getToken.
        writer.setUserNasimId("secure-17");
        writer.setUserDisplayName("Sara");
        writer.setAvatarUrl("http://host/a.jpg");
        writer.setNewCommentNotificationEnabled(false);
        writer.setNewFollowerNotificationEnabled(false);
        writer.setPostLikeNotificationEnabled(false);
        writer.setWallChangerEnabled(true);
        writer.setChangeOnScreenOffEnabled(true);
        writer.setWallChangerInterval(AlarmManager.INTERVAL_HALF_DAY);
        // Read back below as isPremium.
        writer.setAdsRemoved(true);
        writer.setPassCodeEnabled(true);
        writer.setLocked(true);

        // A new instance, so every value checked must come from storage.
        UserSession reader = new UserSession(context);
        assertEquals("17", reader.getUserId());
        assertEquals("secure-17", reader.getToken());
        assertEquals("Sara", reader.getDisplayName());
        assertEquals("http://host/a.jpg", reader.getAvatarUrl());
        assertFalse(reader.isNewCommentNotificationEnabled());
        assertFalse(reader.isNewFollowerNotificationEnabled());
        assertFalse(reader.isPostLikeNotificationEnabled());
        assertTrue(reader.isWallChangerEnabled());
        assertTrue(reader.isChangeOnScreenOffEnabled());
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, reader.getWallChangerInterval());
        assertTrue(reader.isPremium());
        assertTrue(reader.isPassCodeEnabled());
        assertTrue(reader.isLocked());

        writer.setUserDisplayName("Sara B");
        // Unlocking after setLocked(true) must make a new session report isLocked() false.
        writer.setPassCodeUnlocked(true);
        UserSession again = new UserSession(context);
        assertEquals("Sara B", again.getDisplayName());
        assertFalse(again.isLocked());
    }

    @Test
    public void loggedInFollowsTheStoredSessionAndClearSessionLogsOut() {
        UserSession session = new UserSession(context);
        // The application starts with no stored session; setting the user id and nasim id is then
        // enough for a new session to report logged in.
        assertFalse(session.isLoggedIn());
        session.setUserId("17");
        session.setUserNasimId("secure-17");
        assertTrue(new UserSession(context).isLoggedIn());

        session.clearSession();
        UserSession after = new UserSession(context);
        assertFalse(after.isLoggedIn());
        // After clearing, the token reads back as an empty string, not null.
        assertEquals("", after.getToken());
    }
}
