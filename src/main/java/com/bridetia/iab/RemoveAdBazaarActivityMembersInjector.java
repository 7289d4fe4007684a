/*
 * Dagger members injector for RemoveAdBazaarActivity. create wraps the two providers, and
 * injectMembers calls get on each and assigns database and then apiClient to the activity. A null
 * activity raises NullPointerException. Null providers are rejected only by the asserts, which run
 * only when assertions are enabled.
 */
package com.bridetia.iab;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class RemoveAdBazaarActivityMembersInjector implements MembersInjector<RemoveAdBazaarActivity> {
  private final Provider<UserSession> databaseProvider;
  private final Provider<ApiService> apiClientProvider;

  public RemoveAdBazaarActivityMembersInjector(Provider<UserSession> databaseProvider, Provider<ApiService> apiClientProvider) {  
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<RemoveAdBazaarActivity> create(Provider<UserSession> databaseProvider, Provider<ApiService> apiClientProvider) {
    return new RemoveAdBazaarActivityMembersInjector(databaseProvider, apiClientProvider);
  }

  @Override
  public void injectMembers(RemoveAdBazaarActivity instance) {  
    // Checked before any provider is called, so a null activity triggers no provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.database = databaseProvider.get();
    instance.apiClient = apiClientProvider.get();
  }
}
