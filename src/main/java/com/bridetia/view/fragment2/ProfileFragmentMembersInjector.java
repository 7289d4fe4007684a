/*
 * Fills a ProfileFragment's profileApi and sessionStore fields from two providers. Each
 * injectMembers call asks each provider for a value through get, so whether the fragment receives
 * a shared or a new instance is up to the provider. The asserts reject null providers only when
 * assertions are enabled, and a null fragment throws NullPointerException before any field is set.
 */
package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ProfileFragmentMembersInjector
  implements MembersInjector<ProfileFragment>
{
  private final Provider<ApiService> apiProvider;
  private final Provider<UserSession> databaseProvider;
  
  public ProfileFragmentMembersInjector(Provider<ApiService> apiProvider, Provider<UserSession> databaseProvider)
  {
    assert (apiProvider != null);
    this.apiProvider = apiProvider;
    assert (databaseProvider != null);
    this.databaseProvider = databaseProvider;
  }
  
  public static MembersInjector<ProfileFragment> create(Provider<ApiService> apiProvider, Provider<UserSession> databaseProvider)
  {
    return new ProfileFragmentMembersInjector(apiProvider, databaseProvider);
  }
  
  @Override
  public void injectMembers(ProfileFragment instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The target fields cannot be private, because they are written directly from this separate
    // class.
    instance.profileApi = this.apiProvider.get();
    instance.sessionStore = this.databaseProvider.get();
  }
}
