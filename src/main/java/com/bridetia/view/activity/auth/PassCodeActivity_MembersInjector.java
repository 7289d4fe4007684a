/*
 * Writes the UserSession from its Provider into PassCodeActivity.userPrefs on each injectMembers
 * call; create only wraps the constructor.
 */
package com.bridetia.view.activity.auth;

import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PassCodeActivity_MembersInjector implements MembersInjector<PassCodeActivity> {
  private final Provider<UserSession> userPrefsProvider;

  public PassCodeActivity_MembersInjector(Provider<UserSession> userPrefsProvider) {
    assert userPrefsProvider != null;
    this.userPrefsProvider = userPrefsProvider;
  }

  public static MembersInjector<PassCodeActivity> create(Provider<UserSession> userPrefsProvider) {
    return new PassCodeActivity_MembersInjector(userPrefsProvider);
  }

  @Override
  public void injectMembers(PassCodeActivity instance) {
    // A null activity is rejected before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userPrefs = userPrefsProvider.get();
  }
}
