/*
 * Fills ScreenOffReceiver's settings field from a Provider of UserSession, calling get() on the
 * provider for each receiver passed to injectMembers.
 */
package com.bridetia.serviceAndReceiver;

import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScreenOffReceiverMembersInjector implements MembersInjector<ScreenOffReceiver> {
  private final Provider<UserSession> settingsProvider;

  public ScreenOffReceiverMembersInjector(Provider<UserSession> settingsProvider) {
    // This check runs only when the VM has assertions enabled. Otherwise a null provider is stored
    // and fails at get() in injectMembers.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ScreenOffReceiver> create(
      Provider<UserSession> settingsProvider) {
    return new ScreenOffReceiverMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ScreenOffReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }

}
