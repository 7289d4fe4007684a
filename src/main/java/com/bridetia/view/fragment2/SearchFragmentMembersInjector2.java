package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragmentMembersInjector2 implements MembersInjector<SearchFragment2> {


    private final Provider<ApiService> apiServiceProvider;
    private final Provider<UserSession> sessionProvider;


    public SearchFragmentMembersInjector2(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> sessionProvider) {

        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public static MembersInjector<SearchFragment2> create(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> sessionProvider) {
        return new SearchFragmentMembersInjector2(apiServiceProvider, sessionProvider);
    }

    @Override
    public void injectMembers(SearchFragment2 instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiServiceProvider.get();
        instance.session = sessionProvider.get();

    }


}
