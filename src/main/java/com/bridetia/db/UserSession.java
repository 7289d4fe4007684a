/*
 * Keeps the signed-in account and the device settings in one private SharedPreferences file named
 * "user_session", with one key per value. Each setter writes through its own editor with apply().
 * Each getter reads with a fixed default: "" for strings, except null for the pass code, and a
 * per-key boolean default. clearSession drops only the account keys, so a later login starts with
 * the earlier pass code, notification, purchase and wallpaper settings. The wallpaper interval is
 * the only value stored as a long.
 */
package com.bridetia.db;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

    private static final String PREFS_NAME = "user_session";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_BIO = "bio";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_PROFILE_COMPLETE = "profile_complete";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_PASS_CODE = "pass_code";
    private static final String KEY_PASS_CODE_ENABLED = "pass_code_enabled";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_COMMENT_NOTIFICATION = "comment_notification";
    private static final String KEY_FOLLOWER_NOTIFICATION = "follower_notification";
    private static final String KEY_LIKE_NOTIFICATION = "like_notification";
    private static final String KEY_PRIVATE_MESSAGE_NOTIFICATION = "private_message_notification";
    private static final String KEY_CONTENT_HIDDEN = "content_hidden";
    private static final String KEY_DARK_THEME = "dark_theme";
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_WALL_CHANGER_ENABLED = "wall_changer_enabled";
    private static final String KEY_CHANGE_ON_SCREEN_OFF = "change_on_screen_off";
    private static final String KEY_WALL_CHANGER_INTERVAL = "wall_changer_interval";

    /**
     * Context.getSharedPreferences returns the same instance for the same name within a process,
     * so every UserSession reads and writes one shared map.
     */
    private final SharedPreferences prefs;

    public UserSession(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // With the "" default a missing string never comes back null, so callers such as
        // isLoggedIn can call isEmpty() directly; storing null through putString removes the key
        // and so also reads back as "".
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // Account
    public boolean isLoggedIn() {
        // Both the id and the token must be non-empty; an id left without a token counts as logged
        // out.
        return !getString(KEY_USER_ID).isEmpty() && !getString(KEY_TOKEN).isEmpty();
    }

    // Logout removes the account values; device settings (pass code, notifications, purchase, wallpaper changer) stay.
    public void clearSession() {
        // One editor removes every account key in a single apply, so no reader sees half of a
        // cleared session.
        prefs.edit()
                .remove(KEY_USER_ID)
                .remove(KEY_TOKEN)
                .remove(KEY_DISPLAY_NAME)
                .remove(KEY_USERNAME)
                .remove(KEY_BIO)
                .remove(KEY_PHONE_NUMBER)
                .remove(KEY_AVATAR_URL)
                .remove(KEY_PROFILE_COMPLETE)
                .remove(KEY_VERIFIED)
                .apply();
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    // The server's secure_id (UserModel.getUserNasimID()) is the token sent with every request.
    public void setUserNasimId(String userNasimId) {
        // The value is stored under the token key, which is where getToken and isLoggedIn read it.
        putString(KEY_TOKEN, userNasimId);
    }

    public String getToken() {
        return getString(KEY_TOKEN);
    }

    public void setUserDisplayName(String displayName) {
        putString(KEY_DISPLAY_NAME, displayName);
    }

    public String getDisplayName() {
        return getString(KEY_DISPLAY_NAME);
    }

    public void setUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    public String getUsername() {
        return getString(KEY_USERNAME);
    }

    public void setBio(String bio) {
        putString(KEY_BIO, bio);
    }

    public String getBio() {
        return getString(KEY_BIO);
    }

    public void setPhoneNumber(String phoneNumber) {
        putString(KEY_PHONE_NUMBER, phoneNumber);
    }

    public void setAvatarUrl(String avatarUrl) {
        putString(KEY_AVATAR_URL, avatarUrl);
    }

    public String getAvatarUrl() {
        return getString(KEY_AVATAR_URL);
    }

    public boolean isProfileComplete() {
        // Defaults to false, and so does isVerified; clearSession removes both keys, so they read
        // false again after logout.
        return getBoolean(KEY_PROFILE_COMPLETE, false);
    }

    public boolean isVerified() {
        return getBoolean(KEY_VERIFIED, false);
    }

    // Pass-code lock
    public void setPassCode(String passCode) {
        putString(KEY_PASS_CODE, passCode);
    }

    public String getPassCode() {
        // Unlike getString, the default here is null, so an unset pass code can be told apart from
        // a stored empty one.
        return prefs.getString(KEY_PASS_CODE, null);
    }

    public void setPassCodeEnabled(boolean enabled) {
        putBoolean(KEY_PASS_CODE_ENABLED, enabled);
    }

    public boolean isPassCodeEnabled() {
        // The pass code and its enabled flag are separate keys, so a stored code stays unused
        // until this flag is true.
        return getBoolean(KEY_PASS_CODE_ENABLED, false);
    }

    public void setLocked(boolean locked) {
        putBoolean(KEY_LOCKED, locked);
    }

    public boolean isLocked() {
        return getBoolean(KEY_LOCKED, false);
    }

    public void setPassCodeUnlocked(boolean unlocked) {
        // Stores the inverse: setPassCodeUnlocked(true) writes locked = false, and false writes
        // locked = true.
        setLocked(!unlocked);
    }

    // Notifications
    public void setNewCommentNotificationEnabled(boolean enabled) {
        putBoolean(KEY_COMMENT_NOTIFICATION, enabled);
    }

    public boolean isNewCommentNotificationEnabled() {
        // Notification flags default to true, so each kind is on until the user turns it off.
        return getBoolean(KEY_COMMENT_NOTIFICATION, true);
    }

    public void setNewFollowerNotificationEnabled(boolean enabled) {
        putBoolean(KEY_FOLLOWER_NOTIFICATION, enabled);
    }

    public boolean isNewFollowerNotificationEnabled() {
        return getBoolean(KEY_FOLLOWER_NOTIFICATION, true);
    }

    public void setPostLikeNotificationEnabled(boolean enabled) {
        putBoolean(KEY_LIKE_NOTIFICATION, enabled);
    }

    public boolean isPostLikeNotificationEnabled() {
        return getBoolean(KEY_LIKE_NOTIFICATION, true);
    }

    public void setPrivateMessageNotificationEnabled(boolean enabled) {
        putBoolean(KEY_PRIVATE_MESSAGE_NOTIFICATION, enabled);
    }

    public boolean isPrivateMessageNotificationEnabled() {
        return getBoolean(KEY_PRIVATE_MESSAGE_NOTIFICATION, true);
    }

    public boolean isContentHidden() {
        return getBoolean(KEY_CONTENT_HIDDEN, false);
    }

    // Appearance and purchase
    public boolean isDarkTheme() {
        return getBoolean(KEY_DARK_THEME, false);
    }

    public void setAdsRemoved(boolean adsRemoved) {
        putBoolean(KEY_ADS_REMOVED, adsRemoved);
    }

    public boolean isPremium() {
        // Reads the same key that setAdsRemoved writes, so premium means ads removed.
        return getBoolean(KEY_ADS_REMOVED, false);
    }

    // Wallpaper changer
    public void setWallChangerEnabled(boolean enabled) {
        putBoolean(KEY_WALL_CHANGER_ENABLED, enabled);
    }

    public boolean isWallChangerEnabled() {
        return getBoolean(KEY_WALL_CHANGER_ENABLED, false);
    }

    public void setChangeOnScreenOffEnabled(boolean enabled) {
        putBoolean(KEY_CHANGE_ON_SCREEN_OFF, enabled);
    }

    public boolean isChangeOnScreenOffEnabled() {
        return getBoolean(KEY_CHANGE_ON_SCREEN_OFF, false);
    }

    public void setWallChangerInterval(long interval) {
        // Stored as a long, in milliseconds, like the interval NasimHelper.scheduleAlarm takes.
        prefs.edit().putLong(KEY_WALL_CHANGER_INTERVAL, interval).apply();
    }

    public long getWallChangerInterval() {
        // When the interval was never set, one day in milliseconds (AlarmManager.INTERVAL_DAY) is
        // returned.
        return prefs.getLong(KEY_WALL_CHANGER_INTERVAL, AlarmManager.INTERVAL_DAY);
    }
}
