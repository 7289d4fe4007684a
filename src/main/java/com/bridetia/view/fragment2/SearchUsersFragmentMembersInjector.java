/*
 * Dagger members injector that fills SearchUsersFragment's apiService and session fields from two
 * providers, calling get() on each for every injection. The asserts check the providers only when
 * Java assertions are enabled, and a null fragment throws NullPointerException.
 */
package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchUsersFragmentMembersInjector implements MembersInjector<SearchUsersFragment> {


    private final Provider<ApiService> apiServiceProvider;
    private final Provider<UserSession> sessionProvider;


    public SearchUsersFragmentMembersInjector(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> sessionProvider) {

        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public static MembersInjector<SearchUsersFragment> create(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> sessionProvider) {
        return new SearchUsersFragmentMembersInjector(apiServiceProvider, sessionProvider);
    }

    @Override
    public void injectMembers(SearchUsersFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Direct assignment works because both fields have package access and this class is in the
        // same package.
        instance.apiService = apiServiceProvider.get();
        instance.session = sessionProvider.get();

    }


}
