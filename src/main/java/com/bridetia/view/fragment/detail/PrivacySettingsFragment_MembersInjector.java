/*
 * Dagger members injector for PrivacySettingsFragment. It holds one Provider for the UserSession
 * and one for the ApiService, and each injectMembers call takes a value from each and assigns it
 * straight to the fragment's fields. The constructor's asserts check the providers only when the
 * JVM runs with assertions enabled. A null fragment is rejected with NullPointerException before
 * any field is set.
 */
package com.bridetia.view.fragment.detail;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class PrivacySettingsFragment_MembersInjector implements MembersInjector<PrivacySettingsFragment> {
  private final Provider<UserSession> settingsStoreProvider;
  private final Provider<ApiService> apiServiceProvider;

  public PrivacySettingsFragment_MembersInjector(Provider<UserSession> settingsStoreProvider, Provider<ApiService> apiServiceProvider) {
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<PrivacySettingsFragment> create(Provider<UserSession> settingsStoreProvider, Provider<ApiService> apiServiceProvider) {
      return new PrivacySettingsFragment_MembersInjector(settingsStoreProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(PrivacySettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // The store is assigned before the API service; both must be set before the fragment's
    // onCreateView runs, since that method reads the store and starts a request at once.
    instance.settingsStore = settingsStoreProvider.get();
    instance.apiService = apiServiceProvider.get();
  }

}
