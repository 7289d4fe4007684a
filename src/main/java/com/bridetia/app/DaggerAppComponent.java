package com.bridetia.app;

import android.content.Context;

import com.bridetia.api.firebase.AppFirebaseInstanceIDService;
import com.bridetia.api.firebase.AppFirebaseInstanceIDService_MembersInjector;
import com.bridetia.api.firebase.AppFirebaseMessagingService;
import com.bridetia.api.firebase.AppFirebaseMessagingService_MembersInjector;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.services.ApiModule_ProvideApiServiceFactory;
import com.bridetia.api.services.ApiModule_ProvideOkHttpClientFactory;
import com.bridetia.api.services.ApiModule_ProvideRetrofitFactory;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import com.bridetia.iab.RemoveAdBazaarActivity;
import com.bridetia.iab.RemoveAdBazaarActivity_MembersInjector;
import com.bridetia.iab.RemoveAdMyketActivity;
import com.bridetia.iab.RemoveAdMyketActivity_MembersInjector;
import com.bridetia.serviceAndReceiver.AlarmReceiver;
import com.bridetia.serviceAndReceiver.AlarmReceiver_MembersInjector;
import com.bridetia.serviceAndReceiver.BootReceiver;
import com.bridetia.serviceAndReceiver.BootReceiver_MembersInjector;
import com.bridetia.serviceAndReceiver.ChangeWallpaperService;
import com.bridetia.serviceAndReceiver.ChangeWallpaperService_MembersInjector;
import com.bridetia.serviceAndReceiver.ScreenOffReceiver;
import com.bridetia.serviceAndReceiver.ScreenOffReceiver_MembersInjector;
import com.bridetia.serviceAndReceiver.UploadService;
import com.bridetia.serviceAndReceiver.UploadService_MembersInjector;
import com.bridetia.view.adapter.FollowAdapter;
import com.bridetia.view.adapter.FollowAdapter_MembersInjector;
import com.bridetia.view.adapter.PostAdapter;
import com.bridetia.view.adapter.PostAdapter_MembersInjector;
import com.bridetia.view.adapter.UserListAdapter;
import com.bridetia.view.adapter.UserListAdapter_MembersInjector;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.MainActivity_MembersInjector;
import com.bridetia.view.activity.auth.LoginActivity;
import com.bridetia.view.activity.auth.LoginActivity_MembersInjector;
import com.bridetia.view.activity.auth.PassCodeActivity;
import com.bridetia.view.activity.auth.PassCodeActivity_MembersInjector;
import com.bridetia.view.activity.selection.SelectArtImageActivity;
import com.bridetia.view.activity.selection.SelectArtImageActivity_MembersInjector;
import com.bridetia.view.activity.selection.SelectArtTextActivity;
import com.bridetia.view.activity.selection.SelectArtTextActivity_MembersInjector;
import com.bridetia.view.activity.selection.SelectStickerActivity;
import com.bridetia.view.activity.selection.SelectStickerActivity_MembersInjector;
import com.bridetia.view.activity.tools.ArtActivity;
import com.bridetia.view.activity.tools.WallChangerActivity;
import com.bridetia.view.activity.tools.WallChangerActivity_MembersInjector;
import com.bridetia.view.activity.upload.UploadGifActivity;
import com.bridetia.view.activity.upload.UploadGifActivity_MembersInjector;
import com.bridetia.view.activity.upload.UploadMP4Activity;
import com.bridetia.view.activity.upload.UploadMP4Activity_MembersInjector;
import com.bridetia.view.activity.upload.UploadRingtoneActivity;
import com.bridetia.view.activity.upload.UploadRingtoneActivity_MembersInjector;
import com.bridetia.view.activity.upload.UploadTextActivity;
import com.bridetia.view.activity.upload.UploadTextActivity_MembersInjector;
import com.bridetia.view.activity.upload.UploadVideoActivity;
import com.bridetia.view.activity.upload.UploadVideoActivity_MembersInjector;
import com.bridetia.view.activity.upload.UploadWallpaperActivity;
import com.bridetia.view.activity.upload.UploadWallpaperActivity_MembersInjector;
import com.bridetia.view.fragment.EditProfileFragment;
import com.bridetia.view.fragment.EditProfileFragment_MembersInjector;
import com.bridetia.view.chat.ChatFragment;
import com.bridetia.view.fragment.chat.ChatFragment_MembersInjector;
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
import com.bridetia.view.fragment.home.DashboardFragment_MembersInjector;
import com.bridetia.view.fragment2.NotificationsFragment;
import com.bridetia.view.fragment.home.NotificationsFragment_MembersInjector;
import com.bridetia.view.fragment2.PostsFragment;
import com.bridetia.view.fragment2.PostsFragment_MembersInjector;
import com.bridetia.view.fragment2.ProfileFragment;
import com.bridetia.view.fragment.home.ProfileFragment_MembersInjector;
import com.bridetia.view.fragment2.SearchFragment;
import com.bridetia.view.fragment2.SearchFragment2;
import com.bridetia.view.fragment.home.SearchFragment2_MembersInjector;
import com.bridetia.view.fragment.home.SearchFragment_MembersInjector;
import com.bridetia.view.fragment2.UsersListFragment;
import com.bridetia.view.fragment2.UsersListFragment_MembersInjector;
import com.bridetia.view.preview.PostDetailFragment;
import com.bridetia.view.fragment.preview.PostDetailFragment_MembersInjector;
import com.bridetia.view.preview.VideoViewFragment;
import com.bridetia.view.fragment.preview.VideoViewFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  private MembersInjector<BootReceiver>
      bootReceiverMembersInjector;

  private MembersInjector<ScreenOffReceiver>
      screenOffReceiverMembersInjector;

  private MembersInjector<AppFirebaseMessagingService>
      appFirebaseMessagingServiceMembersInjector;

  private MembersInjector<AppFirebaseInstanceIDService>
      appFirebaseInstanceIDServiceMembersInjector;

  private Provider<UserSession> provideUserSessionProvider;

  private MembersInjector<ChangeWallpaperService>
      changeWallpaperServiceMembersInjector;

  private MembersInjector<AlarmReceiver>
      alarmReceiverMembersInjector;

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

  private MembersInjector<SearchFragment2>
      searchFragment2MembersInjector;

  private MembersInjector<UsersListFragment>
      usersListFragmentMembersInjector;

  private MembersInjector<ChatListFragment>
      chatListFragmentMembersInjector;

  private MembersInjector<ChatFragment>
      chatFragmentMembersInjector;

  private MembersInjector<PostAdapter>
      postAdapterMembersInjector;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit.Builder> provideRetrofitProvider;

  private MembersInjector<FollowAdapter>
      followAdapterMembersInjector;

  private MembersInjector<UserListAdapter>
      userListAdapterMembersInjector;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideUserSessionProvider =
        DoubleCheck.provider(UserSessionFactory.provide(builder.appModule));

    this.wallChangerActivityMembersInjector =
        WallChangerActivity_MembersInjector.create(provideUserSessionProvider);

    this.changeWallpaperServiceMembersInjector =
        ChangeWallpaperService_MembersInjector.create(
            provideUserSessionProvider);

    this.bootReceiverMembersInjector =
        BootReceiver_MembersInjector.create(provideUserSessionProvider);

    this.screenOffReceiverMembersInjector =
        ScreenOffReceiver_MembersInjector.create(provideUserSessionProvider);

    this.alarmReceiverMembersInjector =
        AlarmReceiver_MembersInjector.create(provideUserSessionProvider);

    this.provideOkHttpClientProvider = ApiModule_ProvideOkHttpClientFactory.create(builder.apiModule);

    this.provideRetrofitProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRetrofitFactory.create(
                builder.apiModule, provideOkHttpClientProvider));

    this.provideApiServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideApiServiceFactory.create(
                builder.apiModule, provideRetrofitProvider));

    this.loginActivityMembersInjector =
        LoginActivity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadServiceMembersInjector =
        UploadService_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadTextActivityMembersInjector =
        UploadTextActivity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.editProfileFragmentMembersInjector =
        EditProfileFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.postsFragmentMembersInjector =
        PostsFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.postDetailFragmentMembersInjector =
        PostDetailFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.profileFragmentMembersInjector =
        ProfileFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.postAdapterMembersInjector =
        PostAdapter_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadWallpaperActivityMembersInjector =
        UploadWallpaperActivity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadRingtoneActivityMembersInjector =
        UploadRingtoneActivity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.uploadGifActivityMembersInjector =
        UploadGifActivity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.searchFragmentMembersInjector =
        SearchFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.selectArtImageActivityMembersInjector =
        SelectArtImageActivity_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.selectArtTextActivityMembersInjector =
        SelectArtTextActivity_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.appMembersInjector =
        App_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.userListAdapterMembersInjector =
        UserListAdapter_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.usersListFragmentMembersInjector =
        UsersListFragment_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(provideUserSessionProvider);

    this.appFirebaseInstanceIDServiceMembersInjector =
        AppFirebaseInstanceIDService_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.appFirebaseMessagingServiceMembersInjector =
        AppFirebaseMessagingService_MembersInjector.create(
            provideUserSessionProvider);

    this.selectStickerActivityMembersInjector =
        SelectStickerActivity_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.mainFragmentMembersInjector =
        MainFragment_MembersInjector.create(provideUserSessionProvider);

    this.notificationsFragmentMembersInjector =
        NotificationsFragment_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.removeAdBazaarActivityMembersInjector =
        RemoveAdBazaarActivity_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.removeAdMyketActivityMembersInjector =
        RemoveAdMyketActivity_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.uploadMP4ActivityMembersInjector =
        UploadMP4Activity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.searchFragment2MembersInjector =
        SearchFragment2_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.chatFragmentMembersInjector =
        ChatFragment_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.chatListFragmentMembersInjector =
        ChatListFragment_MembersInjector.create(
            provideUserSessionProvider, provideApiServiceProvider);

    this.uploadVideoActivityMembersInjector =
        UploadVideoActivity_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.followAdapterMembersInjector =
        FollowAdapter_MembersInjector.create(
            provideApiServiceProvider, provideUserSessionProvider);

    this.dashboardFragmentMembersInjector =
        DashboardFragment_MembersInjector.create(provideApiServiceProvider);

    this.videoViewFragmentMembersInjector =
        VideoViewFragment_MembersInjector.create(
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

  @Override
  public void injectMembers(Context context) {
    MembersInjectors.noOp().injectMembers(context);
  }

  @Override
  public void injectMembers(BootReceiver receiver) {
    bootReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void injectMembers(ScreenOffReceiver receiver) {
    screenOffReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void injectMembers(AppFirebaseMessagingService service) {
    appFirebaseMessagingServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void injectMembers(AppFirebaseInstanceIDService service) {
    appFirebaseInstanceIDServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void injectMembers(ChangeWallpaperService service) {
    changeWallpaperServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void injectMembers(AlarmReceiver receiver) {
    alarmReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void injectMembers(LoginActivity activity) {
    loginActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(UploadService service) {
    uploadServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void injectMembers(UploadTextActivity activity) {
    uploadTextActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(EditProfileFragment fragment) {
    editProfileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(MainActivity activity) {
    mainActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(NotificationSettingsFragment fragment) {
    notificationSettingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(PrivacySettingsFragment fragment) {
    privacySettingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(MainFragment fragment) {
    mainFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(App app) {
    appMembersInjector.injectMembers(app);
  }

  @Override
  public void injectMembers(WallChangerActivity activity) {
    wallChangerActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(ArtActivity activity) {
    MembersInjectors.noOp().injectMembers(activity);
  }

  @Override
  public void injectMembers(PassCodeActivity activity) {
    passCodeActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(RemoveAdBazaarActivity activity) {
    removeAdBazaarActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(RemoveAdMyketActivity activity) {
    removeAdMyketActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(SettingsFragment fragment) {
    settingsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(UploadWallpaperActivity activity) {
    uploadWallpaperActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(UploadRingtoneActivity activity) {
    uploadRingtoneActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(UploadGifActivity activity) {
    uploadGifActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(UploadMP4Activity activity) {
    uploadMP4ActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(UploadVideoActivity activity) {
    uploadVideoActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(SelectArtImageActivity activity) {
    selectArtImageActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(SelectArtTextActivity activity) {
    selectArtTextActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(SelectStickerActivity activity) {
    selectStickerActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void injectMembers(PostDetailFragment fragment) {
    postDetailFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(VideoViewFragment fragment) {
    videoViewFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(DashboardFragment fragment) {
    dashboardFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(NotificationsFragment fragment) {
    notificationsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(PostsFragment fragment) {
    postsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(ProfileFragment fragment) {
    profileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(SearchFragment fragment) {
    searchFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(SearchFragment2 fragment) {
    searchFragment2MembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(UsersListFragment fragment) {
    usersListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(ChatListFragment fragment) {
    chatListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(ChatFragment fragment) {
    chatFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void injectMembers(PostAdapter adapter) {
    postAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void injectMembers(FollowAdapter adapter) {
    followAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void injectMembers(UserListAdapter adapter) {
    userListAdapterMembersInjector.injectMembers(adapter);
  }

  public static final class Builder {
    private AppModule appModule;
    private ApiModule apiModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(this);
    }
  }
}
