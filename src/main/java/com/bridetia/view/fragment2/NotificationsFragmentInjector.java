package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

public final class NotificationsFragmentInjector implements b.a_2<NotificationsFragment> {
  private final javax.a.a_2<ApiService> apiServiceProvider;
  private final javax.a.a_2<UserSession> accountStoreProvider;

  public NotificationsFragmentInjector(javax.a.a_2<ApiService> apiServiceProvider, javax.a.a_2<UserSession> accountStoreProvider) {  
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert accountStoreProvider != null;
    this.accountStoreProvider = accountStoreProvider;
  }

  public static b.a_2<NotificationsFragment> create(javax.a.a_2<ApiService> apiServiceProvider, javax.a.a_2<UserSession> accountStoreProvider) {  
      return new NotificationsFragmentInjector(apiServiceProvider, accountStoreProvider);
  }

  @Override
  public void a(NotificationsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.apiService = apiServiceProvider.b();
    instance.accountStore = accountStoreProvider.b();
  }
}
