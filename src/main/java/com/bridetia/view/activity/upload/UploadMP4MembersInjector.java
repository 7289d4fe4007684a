/*
 * Fills the injected fields of an UploadMP4Activity: the injector keeps an ApiService provider and
 * a UserSession provider, and each injectMembers call assigns fresh get() results to the
 * activity's fields.
 */
package com.bridetia.view.activity.upload;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadMP4MembersInjector implements MembersInjector<UploadMP4Activity> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSession> databaseProvider;

  public UploadMP4MembersInjector(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {

    // Assertions are off unless enabled, so these checks may not run; a null provider would then
    // fail only inside injectMembers.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<UploadMP4Activity> create(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> databaseProvider) {
    return new UploadMP4MembersInjector(apiServiceProvider, databaseProvider);
  }

  @Override
  public void injectMembers(UploadMP4Activity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
    instance.userSession = databaseProvider.get();
    // session gets its own get() call, separate from userSession, so sharing one instance depends
    // on the provider's scope.
    instance.session = databaseProvider.get();
  }
}
