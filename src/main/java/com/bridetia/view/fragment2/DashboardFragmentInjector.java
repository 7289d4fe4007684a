/*
 * Dagger members injector that fills DashboardFragment's package-private apiService field from a
 * provider. The constructor asserts a non-null provider, which is checked only when assertions are
 * enabled. injectMembers rejects a null fragment with NullPointerException and calls the provider
 * again on every injection.
 */
package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class DashboardFragmentInjector implements MembersInjector<DashboardFragment> {
  private final Provider<ApiService> apiServiceProvider;

  public DashboardFragmentInjector(Provider<ApiService> apiServiceProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<DashboardFragment> create(Provider<ApiService> apiServiceProvider) {
      return new DashboardFragmentInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(DashboardFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.apiService = apiServiceProvider.get();
  }
}
