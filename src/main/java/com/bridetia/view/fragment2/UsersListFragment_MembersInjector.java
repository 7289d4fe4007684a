/*
 * Fills the session and api fields of a UsersListFragment from the two providers it holds. The
 * constructor stores the providers and checks them only when Java assertions are enabled, and
 * create is a static shorthand for it.
 */
package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UsersListFragment_MembersInjector implements MembersInjector<UsersListFragment> {
  private final Provider<UserSession> sessionProvider;

  private final Provider<ApiService> apiProvider;

  public UsersListFragment_MembersInjector(
      Provider<UserSession> sessionProvider, Provider<ApiService> apiProvider) {
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<UsersListFragment> create(
      Provider<UserSession> sessionProvider, Provider<ApiService> apiProvider) {
    return new UsersListFragment_MembersInjector(sessionProvider, apiProvider);
  }

  @Override
  public void injectMembers(UsersListFragment instance) {
    // A null target throws NullPointerException; otherwise each field gets whatever its provider
    // returns at the time of the call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
    instance.api = apiProvider.get();
  }
}
