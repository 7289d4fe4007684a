package com.bridetia.view.fragment.detail;

import com.bridetia.db.UserSession;

public final class SettingsFragment_MembersInjector implements b.a_2<SettingsFragment> {
  private final javax.a.a_2<UserSession> settingsStoreProvider;

  public SettingsFragment_MembersInjector(javax.a.a_2<UserSession> settingsStoreProvider) {  
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static b.a_2<SettingsFragment> create(javax.a.a_2<UserSession> settingsStoreProvider) {
      return new SettingsFragment_MembersInjector(settingsStoreProvider);
  }

  @Override
  public void a(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.settingsStore = settingsStoreProvider.b();
  }

}
