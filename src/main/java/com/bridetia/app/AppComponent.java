/*
 * Lists the classes whose injected fields the app's dependency component can fill, with one inject
 * method per target type. App builds the component once and hands it out through getAppComponent.
 * A class calls inject(this), and after that call its injected fields are set, as the token and
 * messaging services do at the start of each callback and App does in onCreate. Java picks the
 * overload from the argument's compile-time type, so a caller must pass a reference typed as one
 * of the listed classes for that class's own method to be used.
 */
package com.bridetia.app;

import android.content.Context;

import com.bridetia.api.firebase.AppFirebaseInstanceIDService;
import com.bridetia.api.firebase.AppFirebaseMessagingService;
import com.bridetia.iab.RemoveAdBazaarActivity;
import com.bridetia.iab.RemoveAdMyketActivity;
import com.bridetia.serviceAndReceiver.AlarmReceiver;
import com.bridetia.serviceAndReceiver.BootReceiver;
import com.bridetia.serviceAndReceiver.ChangeWallpaperService;
import com.bridetia.serviceAndReceiver.ScreenOffReceiver;
import com.bridetia.serviceAndReceiver.UploadService;
import com.bridetia.view.adapter.FollowAdapter;
import com.bridetia.view.adapter.PostAdapter;
import com.bridetia.view.adapter.UserListAdapter;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.auth.LoginActivity;
import com.bridetia.view.activity.auth.PassCodeActivity;
import com.bridetia.view.activity.selection.SelectArtImageActivity;
import com.bridetia.view.activity.selection.SelectArtTextActivity;
import com.bridetia.view.activity.selection.SelectStickerActivity;
import com.bridetia.view.activity.tools.ArtActivity;
import com.bridetia.view.activity.tools.WallChangerActivity;
import com.bridetia.view.activity.upload.UploadGifActivity;
import com.bridetia.view.activity.upload.UploadMP4Activity;
import com.bridetia.view.activity.upload.UploadRingtoneActivity;
import com.bridetia.view.activity.upload.UploadTextActivity;
import com.bridetia.view.activity.upload.UploadUpdateActivity;
import com.bridetia.view.activity.upload.UploadVideoActivity;
import com.bridetia.view.activity.upload.UploadWallpaperActivity;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.chat.ChatListFragment;
import com.bridetia.view.fragment2.DashboardFragment;
import com.bridetia.view.fragment2.NotificationsFragment;
import com.bridetia.view.fragment2.PostsFragment;
import com.bridetia.view.fragment2.ProfileFragment;
import com.bridetia.view.fragment2.SearchFragment;
import com.bridetia.view.fragment2.SearchUsersFragment;
import com.bridetia.view.fragment2.UsersListFragment;
import com.bridetia.view.fragment.EditProfileFragment;
import com.bridetia.view.preview.PostDetailFragment;
import com.bridetia.view.preview.VideoViewFragment;
import com.bridetia.view.fragment.detail.NotificationSettingsFragment;
import com.bridetia.view.fragment.detail.PrivacySettingsFragment;
import com.bridetia.view.fragment.detail.SettingsFragment;
import com.bridetia.view.fragment.feed.MainFragment;

public interface AppComponent {

    /**
     * Called at the start of AppFirebaseInstanceIDService.onTokenRefresh, before that service
     * reads userSession or apiService.
     */
    void inject(AppFirebaseInstanceIDService target);

    /**
     * Called for every incoming message, before AppFirebaseMessagingService reads userSession.
     */
    void inject(AppFirebaseMessagingService target);

    /**
     * Called from App.onCreate after App.context is set, because the UserSession supplied by
     * AppModule is built from that context.
     */
    void inject(App target);

    void inject(RemoveAdBazaarActivity target);

    void inject(RemoveAdMyketActivity target);

    void inject(AlarmReceiver target);

    void inject(BootReceiver target);

    void inject(ChangeWallpaperService target);

    void inject(ScreenOffReceiver target);

    void inject(UploadService target);

    void inject(FollowAdapter target);

    void inject(PostAdapter target);

    void inject(UserListAdapter target);

    void inject(MainActivity target);

    void inject(LoginActivity target);

    void inject(PassCodeActivity target);

    void inject(SelectArtImageActivity target);

    void inject(SelectArtTextActivity target);

    void inject(SelectStickerActivity target);

    void inject(ArtActivity target);

    void inject(WallChangerActivity target);

    void inject(UploadGifActivity target);

    void inject(UploadMP4Activity target);

    void inject(UploadRingtoneActivity target);

    void inject(UploadTextActivity target);

    void inject(UploadVideoActivity target);

    void inject(UploadWallpaperActivity target);

    void inject(UploadUpdateActivity target);

    void inject(ChatFragment target);

    void inject(ChatListFragment target);

    void inject(DashboardFragment target);

    void inject(NotificationsFragment target);

    void inject(PostsFragment target);

    void inject(ProfileFragment target);

    void inject(SearchFragment target);

    void inject(UsersListFragment target);

    void inject(SearchUsersFragment target);

    void inject(EditProfileFragment target);

    void inject(PostDetailFragment target);

    void inject(VideoViewFragment target);

    void inject(NotificationSettingsFragment target);

    void inject(PrivacySettingsFragment target);

    void inject(SettingsFragment target);

    void inject(MainFragment target);

    /**
     * A call whose argument is a Context subclass with no overload of its own above resolves to
     * this method at compile time rather than failing to compile.
     */
    void inject(Context context);

}
