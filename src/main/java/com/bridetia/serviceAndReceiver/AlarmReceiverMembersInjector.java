/*
 * Fills AlarmReceiver's settings field from a Provider of UserSession, asking the provider for an
 * instance on each injectMembers call.
 */
package com.bridetia.serviceAndReceiver;

import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmReceiverMembersInjector implements MembersInjector<AlarmReceiver> {
  private final Provider<UserSession> settingsProvider;

  public AlarmReceiverMembersInjector(Provider<UserSession> settingsProvider) {
    // This check runs only when the VM has assertions enabled. Without it, a null provider fails
    // later, at settingsProvider.get() in injectMembers.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<AlarmReceiver> create(
      Provider<UserSession> settingsProvider) {
    return new AlarmReceiverMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(AlarmReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }

}
