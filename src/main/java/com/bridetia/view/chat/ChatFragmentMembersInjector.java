/*
 * Sets ChatFragment's two injected fields, the session store and the API service, from the
 * providers given at construction.
 */
package com.bridetia.view.chat;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatFragmentMembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<UserSession> accountStoreProvider;
  private final Provider<ApiService> apiServiceProvider;

  public ChatFragmentMembersInjector(Provider<UserSession> accountStoreProvider, Provider<ApiService> apiServiceProvider) {
    // These asserts only run when assertions are enabled.
    assert accountStoreProvider != null;
    this.accountStoreProvider = accountStoreProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ChatFragment> create(Provider<UserSession> accountStoreProvider, Provider<ApiService> apiServiceProvider) {
    return new ChatFragmentMembersInjector(accountStoreProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {
    // A null target fails fast instead of failing later on a field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so the objects set depend on their scope.
    instance.database = accountStoreProvider.get();
    instance.apiService = apiServiceProvider.get();
  }

}
