/*
 * Fills BootReceiver's settings field from a Provider of UserSession, calling get() on the
 * provider for each receiver passed to injectMembers.
 */
package com.bridetia.serviceAndReceiver;

import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiverMembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<UserSession> settingsProvider;

  public BootReceiverMembersInjector(Provider<UserSession> settingsProvider) {
    // This check runs only when the VM has assertions enabled. Otherwise a null provider is stored
    // and fails at get() in injectMembers.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<BootReceiver> create(
      Provider<UserSession> settingsProvider) {
    return new BootReceiverMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }

}
