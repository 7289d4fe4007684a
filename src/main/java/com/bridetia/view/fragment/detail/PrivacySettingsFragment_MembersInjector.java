package com.bridetia.view.fragment.detail;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

public final class PrivacySettingsFragment_MembersInjector implements b.a_2<PrivacySettingsFragment> {
  private final javax.a.a_2<UserSession> settingsStoreProvider;
  private final javax.a.a_2<ApiService> apiServiceProvider;

  public PrivacySettingsFragment_MembersInjector(javax.a.a_2<UserSession> settingsStoreProvider, javax.a.a_2<ApiService> apiServiceProvider) {  
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static b.a_2<PrivacySettingsFragment> create(javax.a.a_2<UserSession> settingsStoreProvider, javax.a.a_2<ApiService> apiServiceProvider) {
      return new PrivacySettingsFragment_MembersInjector(settingsStoreProvider, apiServiceProvider);
  }

  @Override
  public void a(PrivacySettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.settingsStore = settingsStoreProvider.b();
    instance.apiService = apiServiceProvider.b();
  }

}
