/*
 * Dagger members injector for EditProfileFragment. It is built from two providers, and
 * injectMembers takes one ApiService and one UserSession from them and stores them in the
 * fragment's package-private fields. A null fragment causes a NullPointerException instead.
 */
package com.bridetia.view.fragment;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * A {@link MembersInjector} implementation for {@link EditProfileFragment}.
 */

public final class EditProfileFragmentMembersInjector implements MembersInjector<EditProfileFragment> { 

  public EditProfileFragmentMembersInjector(
      Provider<ApiService> apiServiceProvider,
      Provider<UserSession> userSessionProvider
      ) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails only in injectMembers.
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert userSessionProvider != null;
    this.userSessionProvider = userSessionProvider;
  }

  public static MembersInjector<EditProfileFragment> create(
      Provider<ApiService> apiServiceProvider,
      Provider<UserSession> userSessionProvider) { return new EditProfileFragmentMembersInjector(apiServiceProvider, userSessionProvider); } 

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSession> userSessionProvider;

  @Override
  public void injectMembers(EditProfileFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // Each call asks the providers again, so whether a fresh or shared instance is set depends on
    // how the providers are bound.
    instance.apiService = apiServiceProvider.get();
    instance.userSession = userSessionProvider.get();
    
  }

  
}
