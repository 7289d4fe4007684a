/*
 * Builds and holds the app's dependency graph, and fills the injectable fields of screens,
 * fragments, adapters, services and receivers. Builder collects a required AppModule and supplies
 * a default ApiModule, then the private constructor runs initialize once. Initialize first creates
 * the providers: the user session, and an OkHttp client feeding a Retrofit.Builder that feeds the
 * API service. It then creates one members injector per target type, each holding the providers
 * that type needs. Each inject overload passes its argument to the matching injector, so every
 * object injected through one component shares the same session and API service instances; Context
 * and ArtActivity get a no-op, and the upload base class is routed by runtime type to its
 * subclass's injector.
 */
package com.bridetia.app;

import android.content.Context;

import com.bridetia.api.firebase.AppFirebaseInstanceIDService;
import com.bridetia.api.firebase.AppFirebaseInstanceIDService_MembersInjector;
import com.bridetia.api.firebase.AppFirebaseMessagingService;
import com.bridetia.api.firebase.AppFirebaseMessagingService_MembersInjector;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiServiceFactory;
import com.bridetia.api.actions.OkHttpClientFactory;
import com.bridetia.api.actions.RetrofitFactory;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import com.bridetia.iab.RemoveAdBazaarActivity;
import com.bridetia.iab.RemoveAdBazaarActivityMembersInjector;
import com.bridetia.iab.RemoveAdMyketActivity;
import com.bridetia.iab.RemoveAdMyketActivityMembersInjector;
import com.bridetia.serviceAndReceiver.AlarmReceiver;
import com.bridetia.serviceAndReceiver.AlarmReceiverMembersInjector;
import com.bridetia.serviceAndReceiver.BootReceiver;
import com.bridetia.serviceAndReceiver.BootReceiverMembersInjector;
import com.bridetia.serviceAndReceiver.ChangeWallpaperService;
import com.bridetia.serviceAndReceiver.ChangeWallpaperServiceMembersInjector;
import com.bridetia.serviceAndReceiver.ScreenOffReceiver;
import com.bridetia.serviceAndReceiver.ScreenOffReceiverMembersInjector;
import com.bridetia.serviceAndReceiver.UploadService;
import com.bridetia.serviceAndReceiver.UploadServiceMembersInjector;
import com.bridetia.view.adapter.FollowAdapter;
import com.bridetia.view.adapter.FollowAdapterMembersInjector;
import com.bridetia.view.adapter.PostAdapter;
import com.bridetia.view.adapter.PostAdapterMembersInjector;
import com.bridetia.view.adapter.UserListAdapter;
import com.bridetia.view.adapter.UserListAdapterMembersInjector;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.MainActivityMembersInjector;
import com.bridetia.view.activity.auth.LoginActivity;
import com.bridetia.view.activity.auth.LoginActivity_MembersInjector;
import com.bridetia.view.activity.auth.PassCodeActivity;
import com.bridetia.view.activity.auth.PassCodeActivity_MembersInjector;
import com.bridetia.view.activity.selection.SelectArtImageActivity;
import com.bridetia.view.activity.selection.SelectArtImageActivityMembersInjector;
import com.bridetia.view.activity.selection.SelectArtTextActivity;
import com.bridetia.view.activity.selection.SelectArtTextActivityMembersInjector;
import com.bridetia.view.activity.selection.SelectStickerActivity;
import com.bridetia.view.activity.selection.SelectStickerActivityMembersInjector;
import com.bridetia.view.activity.tools.ArtActivity;
import com.bridetia.view.activity.tools.WallChangerActivity;
import com.bridetia.view.activity.tools.WallChangerMembersInjector;
import com.bridetia.view.activity.upload.UploadGifActivity;
import com.bridetia.view.activity.upload.UploadGifMembersInjector;
import com.bridetia.view.activity.upload.UploadMP4Activity;
import com.bridetia.view.activity.upload.UploadMP4MembersInjector;
import com.bridetia.view.activity.upload.UploadRingtoneActivity;
import com.bridetia.view.activity.upload.UploadRingtoneMembersInjector;
import com.bridetia.view.activity.upload.UploadTextActivity;
import com.bridetia.view.activity.upload.UploadUpdateActivity;
import com.bridetia.view.activity.upload.UploadTextMembersInjector;
import com.bridetia.view.activity.upload.UploadVideoActivity;
import com.bridetia.view.activity.upload.UploadVideoMembersInjector;
import com.bridetia.view.activity.upload.UploadWallpaperActivity;
import com.bridetia.view.activity.upload.UploadWallpaperMembersInjector;
import com.bridetia.view.fragment.EditProfileFragment;
import com.bridetia.view.fragment.EditProfileFragmentMembersInjector;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.chat.ChatFragmentMembersInjector;
import com.bridetia.view.chat.ChatListFragment;
import com.bridetia.view.chat.ChatListFragment_MembersInjector;
import com.bridetia.view.fragment.detail.NotificationSettingsFragment;
import com.bridetia.view.fragment.detail.NotificationSettingsFragment_MembersInjector;
import com.bridetia.view.fragment.detail.PrivacySettingsFragment;
import com.bridetia.view.fragment.detail.PrivacySettingsFragment_MembersInjector;
import com.bridetia.view.fragment.detail.SettingsFragment;
import com.bridetia.view.fragment.detail.SettingsFragment_MembersInjector;
import com.bridetia.view.fragment.feed.MainFragment;
import com.bridetia.view.fragment.feed.MainFragment_MembersInjector;
import com.bridetia.view.fragment2.DashboardFragment;
import com.bridetia.view.fragment2.DashboardFragmentInjector;
import com.bridetia.view.fragment2.NotificationsFragment;
import com.bridetia.view.fragment2.NotificationsFragmentInjector;
import com.bridetia.view.fragment2.PostsFragment;
import com.bridetia.view.fragment2.PostsFragment_MembersInjector;
import com.bridetia.view.fragment2.ProfileFragment;
import com.bridetia.view.fragment2.ProfileFragmentMembersInjector;
import com.bridetia.view.fragment2.SearchFragment;
import com.bridetia.view.fragment2.SearchUsersFragment;
import com.bridetia.view.fragment2.SearchUsersFragmentMembersInjector;
import com.bridetia.view.fragment2.SearchFragmentMembersInjector;
import com.bridetia.view.fragment2.UsersListFragment;
import com.bridetia.view.fragment2.UsersListFragment_MembersInjector;
import com.bridetia.view.preview.PostDetailFragment;
import com.bridetia.view.preview.PostDetailFragment_MembersInjector;
import com.bridetia.view.preview.VideoViewFragment;
import com.bridetia.view.preview.VideoViewFragmentMembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Instances exist only through builder().build(), since both constructors are private. Each
 * instance holds its own providers and injectors, so two components would each create their own
 * session and API service.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each MembersInjector field below is assigned exactly once in initialize and then reused by the
   * matching inject overload. They would be null before initialize, but the constructor runs it
   * before any instance is handed out.
   */
  private MembersInjector<BootReceiver>
      bootReceiverMembersInjector;

  private MembersInjector<ScreenOffReceiver>
      screenOffReceiverMembersInjector;

  private MembersInjector<AppFirebaseMessagingService>
      appFirebaseMessagingServiceMembersInjector;

  private MembersInjector<AppFirebaseInstanceIDService>
      appFirebaseInstanceIDServiceMembersInjector;

  /**
   * Wrapped in DoubleCheck, so the first get() asks AppModule for the session and every later
   * get() from any injector returns that same instance for the life of this component.
   */
  private Provider<UserSession> provideUserSessionProvider;

  private MembersInjector<ChangeWallpaperService>
      changeWallpaperServiceMembersInjector;

  private MembersInjector<AlarmReceiver>
      alarmReceiverMembersInjector;

  /**
   * Also wrapped in DoubleCheck: the API service is created once from the cached Retrofit.Builder
   * and shared by every screen, service, receiver and adapter whose injector takes it.
   */
  private Provider<ApiService> provideApiServiceProvider;

  private MembersInjector<LoginActivity>
      loginActivityMembersInjector;

  private MembersInjector<UploadService>
      uploadServiceMembersInjector;

  private MembersInjector<UploadTextActivity>
      uploadTextActivityMembersInjector;

  private MembersInjector<EditProfileFragment>
      editProfileFragmentMembersInjector;

  private MembersInjector<MainActivity>
      mainActivityMembersInjector;

  private MembersInjector<NotificationSettingsFragment>
      notificationSettingsFragmentMembersInjector;

  private MembersInjector<PrivacySettingsFragment>
      privacySettingsFragmentMembersInjector;

  private MembersInjector<MainFragment>
      mainFragmentMembersInjector;

  private MembersInjector<App> appMembersInjector;

  private MembersInjector<WallChangerActivity>
      wallChangerActivityMembersInjector;

  private MembersInjector<PassCodeActivity>
      passCodeActivityMembersInjector;

  private MembersInjector<RemoveAdBazaarActivity>
      removeAdBazaarActivityMembersInjector;

  private MembersInjector<RemoveAdMyketActivity>
      removeAdMyketActivityMembersInjector;

  private MembersInjector<SettingsFragment>
      settingsFragmentMembersInjector;

  private MembersInjector<UploadWallpaperActivity>
      uploadWallpaperActivityMembersInjector;

  private MembersInjector<UploadRingtoneActivity>
      uploadRingtoneActivityMembersInjector;

  private MembersInjector<UploadGifActivity>
      uploadGifActivityMembersInjector;

  private MembersInjector<UploadMP4Activity>
      uploadMP4ActivityMembersInjector;

  private MembersInjector<UploadVideoActivity>
      uploadVideoActivityMembersInjector;

  private MembersInjector<SelectArtImageActivity>
      selectArtImageActivityMembersInjector;

  private MembersInjector<SelectArtTextActivity>
      selectArtTextActivityMembersInjector;

  private MembersInjector<SelectStickerActivity>
      selectStickerActivityMembersInjector;

  private MembersInjector<PostDetailFragment>
      postDetailFragmentMembersInjector;

  private MembersInjector<VideoViewFragment>
      videoViewFragmentMembersInjector;

  private MembersInjector<DashboardFragment>
      dashboardFragmentMembersInjector;

  private MembersInjector<NotificationsFragment>
      notificationsFragmentMembersInjector;

  private MembersInjector<PostsFragment>
      postsFragmentMembersInjector;

  private MembersInjector<ProfileFragment>
      profileFragmentMembersInjector;

  private MembersInjector<SearchFragment>
      searchFragmentMembersInjector;

  private MembersInjector<SearchUsersFragment>
      searchUsersFragmentMembersInjector;

  private MembersInjector<UsersListFragment>
      usersListFragmentMembersInjector;

  private MembersInjector<ChatListFragment>
      chatListFragmentMembersInjector;

  private MembersInjector<ChatFragment>
      chatFragmentMembersInjector;

  private MembersInjector<PostAdapter>
      postAdapterMembersInjector;

  /**
   * Not wrapped in DoubleCheck, so whether the client is reused depends on OkHttpClientFactory. In
   * this component it is only passed to the Retrofit factory, whose result is cached.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  /**
   * Holds a Retrofit.Builder rather than a built Retrofit; because of DoubleCheck the same builder
   * object is returned on every get(), so the API service factory works from that one shared
   * instance.
   */
  private Provider<Retrofit.Builder> provideRetrofitProvider;

  private MembersInjector<FollowAdapter>
      followAdapterMembersInjector;

  private MembersInjector<UserListAdapter>
      userListAdapterMembersInjector;

  /**
   * Runs initialize before build() returns the instance, so every inject call sees all fields
   * assigned.
   */
  private DaggerAppComponent(Builder builder) {
    // The assert only takes effect when assertions are enabled at runtime; on the path through
    // Builder.build() the argument is always that builder itself, so it is never null there.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Call appModule(...) on the returned Builder, then build(); build() without an AppModule
   * throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each field is read as an argument right after it is assigned, so a
   * provider must be assigned before any factory or injector that takes it, otherwise that
   * injector would capture a null reference. The session provider therefore comes first, and
   * OkHttp, Retrofit and ApiService follow in chain order.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // AppModule is non-null here because build() checks it; DoubleCheck defers the actual session
    // creation to the first get(), not this line.
    this.provideUserSessionProvider =
        DoubleCheck.provider(AppModule_ProvideUserSessionFactory.create(builder.appModule));

    // Injectors from here down to the alarm receiver take only the session provider, so these
    // types never receive the API service.
    this.wallChangerActivityMembersInjector =
        WallChangerMembersInjector.create(provideUserSessionProvider);

    this.changeWallpaperServiceMembersInjector =
        ChangeWallpaperServiceMembersInjector.create(
            provideUserSessionProvider);

    this.bootReceiverMembersInjector =
        BootReceiverMembersInjector.create(provideUserSessionProvider);

    this.screenOffReceiverMembersInjector =
        ScreenOffReceiverMembersInjector.create(provideUserSessionProvider);

    this.alarmReceiverMembersInjector =
        AlarmReceiverMembersInjector.create(provideUserSessionProvider);

    // This ApiModule is the default one created in build(), since Builder offers no setter for it.
    this.provideOkHttpClientProvider = OkHttpClientFactory.provide(builder.apiModule);

    // Wraps the Retrofit factory so the builder is created once, on first use, from the ApiModule
    // and the OkHttp client provider assigned just above.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            RetrofitFactory.create(
                builder.apiModule, provideOkHttpClientProvider));

    // Depends on the Retrofit provider assigned just above; reading that field earlier would pass
    // null into this factory.
    this.provideApiServiceProvider =
        DoubleCheck.provider(
            ApiServiceFactory.create(
                builder.apiModule, provideRetrofitProvider));

    // From here on most injectors take both providers, but the argument order differs between
    // injectors, session first for some and API service first for others, and must follow each
    // injector's own create parameters.
    this.loginActivityMembersInjector =
        LoginActivity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadServiceMembersInjector =
        UploadServiceMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadTextActivityMembersInjector =
        UploadTextMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.editProfileFragmentMembersInjector =
        EditProfileFragmentMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.mainActivityMembersInjector =
        MainActivityMembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.postsFragmentMembersInjector =
        PostsFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.postDetailFragmentMembersInjector =
        PostDetailFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.profileFragmentMembersInjector =
        ProfileFragmentMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.postAdapterMembersInjector =
        PostAdapterMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadWallpaperActivityMembersInjector =
        UploadWallpaperMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadRingtoneActivityMembersInjector =
        UploadRingtoneMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadGifActivityMembersInjector =
        UploadGifMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.searchFragmentMembersInjector =
        SearchFragmentMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.selectArtImageActivityMembersInjector =
        SelectArtImageActivityMembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.selectArtTextActivityMembersInjector =
        SelectArtTextActivityMembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    // The App injector gets the same provider instances as the screens, so the application object
    // and every injected screen share one session and one API service per component.
    this.appMembersInjector =
        App_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.userListAdapterMembersInjector =
        UserListAdapterMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.usersListFragmentMembersInjector =
        UsersListFragment_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    // The settings, main feed, Firebase messaging, notification settings and pass code injectors
    // take only the session provider.
    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(provideUserSessionProvider);

    this.appFirebaseInstanceIDServiceMembersInjector =
        AppFirebaseInstanceIDService_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.appFirebaseMessagingServiceMembersInjector =
        AppFirebaseMessagingService_MembersInjector.create(
            provideUserSessionProvider);

    this.selectStickerActivityMembersInjector =
        SelectStickerActivityMembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.mainFragmentMembersInjector =
        MainFragment_MembersInjector.create(provideUserSessionProvider);

    this.notificationsFragmentMembersInjector =
        NotificationsFragmentInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.removeAdBazaarActivityMembersInjector =
        RemoveAdBazaarActivityMembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.removeAdMyketActivityMembersInjector =
        RemoveAdMyketActivityMembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.uploadMP4ActivityMembersInjector =
        UploadMP4MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.searchUsersFragmentMembersInjector =
        SearchUsersFragmentMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.chatFragmentMembersInjector =
        ChatFragmentMembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.chatListFragmentMembersInjector =
        ChatListFragment_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.uploadVideoActivityMembersInjector =
        UploadVideoMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.followAdapterMembersInjector =
        FollowAdapterMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    // The dashboard injector is the only one here that takes the API service without the session.
    this.dashboardFragmentMembersInjector =
        DashboardFragmentInjector.create(provideApiServiceProvider);

    this.videoViewFragmentMembersInjector =
        VideoViewFragmentMembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.notificationSettingsFragmentMembersInjector =
        NotificationSettingsFragment_MembersInjector.create(
            provideUserSessionProvider);

    this.passCodeActivityMembersInjector =
        PassCodeActivity_MembersInjector.create(provideUserSessionProvider);

    this.privacySettingsFragmentMembersInjector =
        PrivacySettingsFragment_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);
  }

  /**
   * Context has no injectable members in this component, so a no-op injector is used and the call
   * changes nothing.
   */
  @Override
  public void inject(Context context) {
    MembersInjectors.noOp().injectMembers(context);
  }

  @Override
  public void inject(BootReceiver receiver) {
    bootReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void inject(ScreenOffReceiver receiver) {
    screenOffReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void inject(AppFirebaseMessagingService service) {
    appFirebaseMessagingServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(AppFirebaseInstanceIDService service) {
    appFirebaseInstanceIDServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(ChangeWallpaperService service) {
    changeWallpaperServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(AlarmReceiver receiver) {
    alarmReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void inject(LoginActivity activity) {
    loginActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(UploadService service) {
    uploadServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(UploadTextActivity activity) {
    uploadTextActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(EditProfileFragment fragment) {
    editProfileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MainActivity activity) {
    mainActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(NotificationSettingsFragment fragment) {
    notificationSettingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PrivacySettingsFragment fragment) {
    privacySettingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MainFragment fragment) {
    mainFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(App app) {
    appMembersInjector.injectMembers(app);
  }

  @Override
  public void inject(WallChangerActivity activity) {
    wallChangerActivityMembersInjector.injectMembers(activity);
  }

  /**
   * ArtActivity is likewise given a no-op: nothing is set on it.
   */
  @Override
  public void inject(ArtActivity activity) {
    MembersInjectors.noOp().injectMembers(activity);
  }

  @Override
  public void inject(PassCodeActivity activity) {
    passCodeActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(RemoveAdBazaarActivity activity) {
    removeAdBazaarActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(RemoveAdMyketActivity activity) {
    removeAdMyketActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    settingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(UploadWallpaperActivity activity) {
    uploadWallpaperActivityMembersInjector.injectMembers(activity);
  }

  // the upload screens inject from their base class: hand each to its own injector
  @Override
  public void inject(UploadUpdateActivity activity) {
    // Each cast selects the specific overload at compile time; calling inject(activity) without a
    // cast would resolve back to this method and recurse forever. Checks run top to bottom and the
    // first match wins, so if one of these classes extended another, the earlier check would claim
    // it. A plain UploadUpdateActivity, any other subclass, or null matches nothing and is left
    // uninjected without an error.
    if (activity instanceof UploadWallpaperActivity) inject((UploadWallpaperActivity) activity);
    else if (activity instanceof UploadRingtoneActivity) inject((UploadRingtoneActivity) activity);
    else if (activity instanceof UploadGifActivity) inject((UploadGifActivity) activity);
    else if (activity instanceof UploadMP4Activity) inject((UploadMP4Activity) activity);
    else if (activity instanceof UploadVideoActivity) inject((UploadVideoActivity) activity);
    else if (activity instanceof UploadTextActivity) inject((UploadTextActivity) activity);
  }

  @Override
  public void inject(UploadRingtoneActivity activity) {
    uploadRingtoneActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(UploadGifActivity activity) {
    uploadGifActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(UploadMP4Activity activity) {
    uploadMP4ActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(UploadVideoActivity activity) {
    uploadVideoActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SelectArtImageActivity activity) {
    selectArtImageActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SelectArtTextActivity activity) {
    selectArtTextActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SelectStickerActivity activity) {
    selectStickerActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PostDetailFragment fragment) {
    postDetailFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(VideoViewFragment fragment) {
    videoViewFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(DashboardFragment fragment) {
    // Only the API service reaches the dashboard; its injector holds no session provider.
    dashboardFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(NotificationsFragment fragment) {
    notificationsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PostsFragment fragment) {
    postsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ProfileFragment fragment) {
    profileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SearchFragment fragment) {
    searchFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SearchUsersFragment fragment) {
    searchUsersFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(UsersListFragment fragment) {
    usersListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ChatListFragment fragment) {
    chatListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ChatFragment fragment) {
    chatFragmentMembersInjector.injectMembers(fragment);
  }

  /**
   * Adapters are injected like screens: the post, follow and user-list adapters each receive the
   * shared API service and session.
   */
  @Override
  public void inject(PostAdapter adapter) {
    postAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void inject(FollowAdapter adapter) {
    followAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void inject(UserListAdapter adapter) {
    userListAdapterMembersInjector.injectMembers(adapter);
  }

  /**
   * Collects the modules the component needs. Initialize passes the module references into the
   * factories straight away, so changing the Builder after build() does not affect a component
   * that already exists.
   */
  public static final class Builder {
    /**
     * Required; set only through appModule(...), which refuses null.
     */
    private AppModule appModule;
    /**
     * No setter exists, so this stays null until build() fills it with a new ApiModule.
     */
    private ApiModule apiModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException at once for null, so a bad argument
      // fails here rather than later in build(); calling this twice keeps the last module.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Each call creates a new component with its own cached session and API service, even when the
     * same Builder is used twice.
     */
    public AppComponent build() {
      // Fails fast with an IllegalStateException whose message names the AppModule class, because
      // the session provider cannot be built without it.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Defaulting writes the module into the Builder, so a second build() reuses the same
      // ApiModule object but still wraps it in new providers.
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(this);
    }
  }
}
