package com.bridetia.view.fragment.detail;

import com.bridetia.db.UserSession;

public final class NotificationSettingsFragment_MembersInjector implements b.a_2<NotificationSettingsFragment> {
  private final javax.a.a_2<UserSession> settingsStoreProvider;

  public NotificationSettingsFragment_MembersInjector(javax.a.a_2<UserSession> settingsStoreProvider) {  
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static b.a_2<NotificationSettingsFragment> create(javax.a.a_2<UserSession> settingsStoreProvider) {
      return new NotificationSettingsFragment_MembersInjector(settingsStoreProvider);
  }

  @Override
  public void a(NotificationSettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.settingsStore = settingsStoreProvider.b();
  }

}
