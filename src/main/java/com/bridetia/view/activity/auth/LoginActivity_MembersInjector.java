/*
 * Fills a LoginActivity's dependencies through Dagger's MembersInjector contract. The two
 * Providers are captured once at construction. Each injectMembers call asks both for a value and
 * writes the results straight into the activity's apiService and userDao fields.
 */
package com.bridetia.view.activity.auth;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSession> userPrefsProvider;

  public LoginActivity_MembersInjector(
      Provider<ApiService> apiServiceProvider,
      Provider<UserSession> userPrefsProvider) {
    // These asserts check the providers only when the runtime has assertions enabled; otherwise
    // whatever is passed in is stored as given.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert userPrefsProvider != null;
    this.userPrefsProvider = userPrefsProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<ApiService> apiServiceProvider,
      Provider<UserSession> userPrefsProvider) {
    return new LoginActivity_MembersInjector(apiServiceProvider, userPrefsProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
    // The UserSession provider is named userPrefsProvider but feeds the field called userDao.
    instance.userDao = userPrefsProvider.get();
  }
}
