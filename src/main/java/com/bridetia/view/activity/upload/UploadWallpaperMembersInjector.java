/*
 * Fills an UploadWallpaperActivity's injected fields: create or the constructor stores the two
 * providers, and injectMembers takes a value from them for each field and assigns it.
 */
package com.bridetia.view.activity.upload;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadWallpaperMembersInjector implements MembersInjector<UploadWallpaperActivity> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSession> databaseProvider;

  public UploadWallpaperMembersInjector(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {

    // Without enabled assertions these checks are skipped, and a null provider would surface only
    // at get() in injectMembers.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<UploadWallpaperActivity> create(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {
    return new UploadWallpaperMembersInjector(apiServiceProvider, databaseProvider);
  }

  @Override
  public void injectMembers(UploadWallpaperActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
    instance.userSession = databaseProvider.get();
    // sessionManager makes a separate get() call from userSession, so whether both hold one
    // instance depends on how the UserSession provider is scoped.
    instance.sessionManager = databaseProvider.get();
  }
}
