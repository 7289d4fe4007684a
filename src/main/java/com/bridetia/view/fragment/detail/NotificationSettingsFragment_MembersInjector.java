/*
 * Dagger members injector that fills NotificationSettingsFragment's settingsStore from a
 * Provider<UserSession>. create wraps the provider once, and each injectMembers call asks it again
 * and assigns the result straight to the field, which must therefore stay visible within this
 * package.
 */
package com.bridetia.view.fragment.detail;

import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class NotificationSettingsFragment_MembersInjector implements MembersInjector<NotificationSettingsFragment> {
  private final Provider<UserSession> settingsStoreProvider;

  public NotificationSettingsFragment_MembersInjector(Provider<UserSession> settingsStoreProvider) {
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static MembersInjector<NotificationSettingsFragment> create(Provider<UserSession> settingsStoreProvider) {
      return new NotificationSettingsFragment_MembersInjector(settingsStoreProvider);
  }

  @Override
  public void injectMembers(NotificationSettingsFragment instance) {
    // A null fragment fails here before the provider is consulted, so no UserSession is requested
    // for nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.settingsStore = settingsStoreProvider.get();
  }

}
