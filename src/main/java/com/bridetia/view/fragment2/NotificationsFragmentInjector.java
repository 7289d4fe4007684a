/*
 * Dagger members injector for NotificationsFragment that sets its package-private apiService and
 * accountStore fields, each from its own provider. The constructor asserts that both providers are
 * non-null, which is checked only when assertions are enabled. injectMembers throws
 * NullPointerException for a null fragment and calls each provider's get on every injection, so
 * each binding's scope decides whether instances are shared.
 */
package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class NotificationsFragmentInjector implements MembersInjector<NotificationsFragment> {
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<UserSession> accountStoreProvider;

  public NotificationsFragmentInjector(Provider<ApiService> apiServiceProvider, Provider<UserSession> accountStoreProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert accountStoreProvider != null;
    this.accountStoreProvider = accountStoreProvider;
  }

  public static MembersInjector<NotificationsFragment> create(Provider<ApiService> apiServiceProvider, Provider<UserSession> accountStoreProvider) {
      return new NotificationsFragmentInjector(apiServiceProvider, accountStoreProvider);
  }

  @Override
  public void injectMembers(NotificationsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.apiService = apiServiceProvider.get();
    instance.accountStore = accountStoreProvider.get();
  }
}
