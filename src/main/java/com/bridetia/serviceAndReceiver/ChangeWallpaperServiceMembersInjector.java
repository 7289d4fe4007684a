/*
 * Fills ChangeWallpaperService's settings field from a Provider of UserSession. The field is set
 * again, with a fresh get(), on each injectMembers call.
 */
package com.bridetia.serviceAndReceiver;

import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeWallpaperServiceMembersInjector implements MembersInjector<ChangeWallpaperService> {
  private final Provider<UserSession> settingsProvider;

  public ChangeWallpaperServiceMembersInjector(Provider<UserSession> settingsProvider) {
    // This check runs only when the VM has assertions enabled. Otherwise a null provider is kept
    // and fails at get() in injectMembers.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ChangeWallpaperService> create(
      Provider<UserSession> settingsProvider) {
    return new ChangeWallpaperServiceMembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ChangeWallpaperService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }

}
