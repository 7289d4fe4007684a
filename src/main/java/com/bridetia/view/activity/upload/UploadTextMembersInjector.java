/*
 * Fills an UploadTextActivity's injected fields from an ApiService provider and a UserSession
 * provider, calling get() once for each field on every injectMembers call.
 */
package com.bridetia.view.activity.upload;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadTextMembersInjector implements MembersInjector<UploadTextActivity> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSession> databaseProvider;

  public UploadTextMembersInjector(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {

    // With assertions disabled these lines do nothing, and a null provider would only fail when
    // injectMembers calls get().
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<UploadTextActivity> create(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {
    return new UploadTextMembersInjector(apiServiceProvider, databaseProvider);
  }

  @Override
  public void injectMembers(UploadTextActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
    instance.userSession = databaseProvider.get();
    // uploadApi and apiService come from separate get() calls on one provider, as do userStore and
    // userSession; whether each pair shares an instance depends on the provider's scope.
    instance.uploadApi = apiServiceProvider.get();
    instance.userStore = databaseProvider.get();
  }
}
