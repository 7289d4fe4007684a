/*
 * Fills a ChatListFragment's database and chatApi fields from two providers, asking each provider
 * once per injectMembers call; create is a static factory that calls the same constructor,
 * following Dagger's MembersInjector contract.
 */
package com.bridetia.view.chat;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChatListFragment_MembersInjector implements MembersInjector<ChatListFragment> {
  private final Provider<UserSession> databaseProvider;
  private final Provider<ApiService> apiServiceProvider;

  /**
   * Null providers are rejected only when Java assertions are enabled.
   */
  public ChatListFragment_MembersInjector(
      Provider<UserSession> databaseProvider, Provider<ApiService> apiServiceProvider) {
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ChatListFragment> create(
      Provider<UserSession> databaseProvider, Provider<ApiService> apiServiceProvider) {
    return new ChatListFragment_MembersInjector(databaseProvider, apiServiceProvider);
  }

  /**
   * A null fragment raises NullPointerException before either provider is asked.
   */
  @Override
  public void injectMembers(ChatListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.database = databaseProvider.get();
    instance.chatApi = apiServiceProvider.get();
  }
}
