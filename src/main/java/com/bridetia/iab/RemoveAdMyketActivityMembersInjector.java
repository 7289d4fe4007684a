/*
 * Dagger members injector for RemoveAdMyketActivity. create wraps the session and API providers,
 * and injectMembers calls get on each to fill the activity's database and apiClient fields, in
 * that order. A null activity throws NullPointerException. The provider null checks are asserts
 * and take effect only when assertions are enabled.
 */
package com.bridetia.iab;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class RemoveAdMyketActivityMembersInjector implements MembersInjector<RemoveAdMyketActivity> {
  private final Provider<UserSession> databaseProvider;
  private final Provider<ApiService> apiClientProvider;

  public RemoveAdMyketActivityMembersInjector(Provider<UserSession> databaseProvider, Provider<ApiService> apiClientProvider) {  
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<RemoveAdMyketActivity> create(Provider<UserSession> databaseProvider, Provider<ApiService> apiClientProvider) {
    return new RemoveAdMyketActivityMembersInjector(databaseProvider, apiClientProvider);
  }

  @Override
  public void injectMembers(RemoveAdMyketActivity instance) {  
    // Rejects a null target before either provider's get is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.database = databaseProvider.get();
    instance.apiClient = apiClientProvider.get();
  }
}
