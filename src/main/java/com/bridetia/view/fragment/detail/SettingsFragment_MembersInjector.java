/*
 * Dagger members injector that gives SettingsFragment its UserSession. create wraps the provider,
 * and each injectMembers call takes a value from it and assigns the settingsStore field directly,
 * after first rejecting a null fragment with NullPointerException.
 */
package com.bridetia.view.fragment.detail;

import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<UserSession> settingsStoreProvider;

  public SettingsFragment_MembersInjector(Provider<UserSession> settingsStoreProvider) {
    // Checked only when the JVM runs with assertions enabled; otherwise a null provider fails
    // later, inside injectMembers.
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<UserSession> settingsStoreProvider) {
      return new SettingsFragment_MembersInjector(settingsStoreProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.settingsStore = settingsStoreProvider.get();
  }

}
