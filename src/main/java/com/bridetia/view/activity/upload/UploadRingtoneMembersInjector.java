/*
 * Fills an UploadRingtoneActivity's injected fields: the stored ApiService and UserSession
 * providers are asked for a value once per field on every injectMembers call, and the results go
 * straight into the activity's fields.
 */
package com.bridetia.view.activity.upload;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadRingtoneMembersInjector implements MembersInjector<UploadRingtoneActivity> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSession> databaseProvider;

  public UploadRingtoneMembersInjector(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {

    // These checks only run with assertions enabled; without them a null provider goes unnoticed
    // until injectMembers calls get().
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<UploadRingtoneActivity> create(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {
    return new UploadRingtoneMembersInjector(apiServiceProvider, databaseProvider);
  }

  @Override
  public void injectMembers(UploadRingtoneActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
    instance.userSession = databaseProvider.get();
    // userStore and userSession each call get() separately, so whether both fields point to one
    // object is decided by the UserSession provider's scope.
    instance.userStore = databaseProvider.get();
  }
}
