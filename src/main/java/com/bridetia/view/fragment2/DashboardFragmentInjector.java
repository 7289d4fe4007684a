package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;

public final class DashboardFragmentInjector implements b.a_2<DashboardFragment> {
  private final javax.a.a_2<ApiService> apiServiceProvider;

  public DashboardFragmentInjector(javax.a.a_2<ApiService> apiServiceProvider) {  
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static b.a_2<DashboardFragment> create(javax.a.a_2<ApiService> apiServiceProvider) {  
      return new DashboardFragmentInjector(apiServiceProvider);
  }

  @Override
  public void a(DashboardFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.apiService = apiServiceProvider.b();
  }
}
