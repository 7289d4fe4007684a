/*
 * Fills a SearchFragment's apiService and database fields from two providers, calling each
 * provider's get on every injectMembers call. onCreate in SearchFragment triggers it through the
 * app component. Null providers are caught only by the asserts when assertions are enabled, and a
 * null fragment throws NullPointerException before any field is written.
 */
package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchFragmentMembersInjector
  implements MembersInjector<SearchFragment>
{
  private final Provider<ApiService> apiProvider;
  private final Provider<UserSession> databaseProvider;
  
  public SearchFragmentMembersInjector(Provider<ApiService> apiProvider, Provider<UserSession> databaseProvider)
  {
    assert (apiProvider != null);
    this.apiProvider = apiProvider;
    assert (databaseProvider != null);
    this.databaseProvider = databaseProvider;
  }
  
  public static MembersInjector<SearchFragment> create(Provider<ApiService> apiProvider, Provider<UserSession> databaseProvider)
  {
    return new SearchFragmentMembersInjector(apiProvider, databaseProvider);
  }
  
  @Override
  public void injectMembers(SearchFragment instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = this.apiProvider.get();
    instance.database = this.databaseProvider.get();
  }
}
