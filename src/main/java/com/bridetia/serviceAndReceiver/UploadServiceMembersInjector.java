/*
 * Fills UploadService's apiService and settings fields, in that order, from two providers. It
 * calls get() on each provider on every injectMembers call.
 */
package com.bridetia.serviceAndReceiver;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadServiceMembersInjector implements MembersInjector<UploadService> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSession> settingsProvider;

  public UploadServiceMembersInjector(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> settingsProvider) {
    // These checks run only when the VM has assertions enabled. Otherwise a null provider is kept
    // and fails at get() in injectMembers.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<UploadService> create(
      Provider<ApiService> apiServiceProvider, Provider<UserSession> settingsProvider) {
    return new UploadServiceMembersInjector(apiServiceProvider, settingsProvider);
  }

  @Override
  public void injectMembers(UploadService instance) {
    // A null service is rejected before either provider is asked for an instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are assigned on every call, so injecting the same service again replaces them
    // with whatever the providers return then.
    instance.apiService = apiServiceProvider.get();
    instance.settings = settingsProvider.get();
  }

}
