/*
 * Fills PostsFragment's apiService and dataManager fields from two Dagger Providers, which are
 * given once through create or the constructor and then read on every injectMembers call.
 */
package com.bridetia.view.fragment2;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class PostsFragment_MembersInjector implements MembersInjector<PostsFragment> {
    private final Provider<ApiService> apiServiceProvider;
    private final Provider<UserSession> dbProvider;

    public PostsFragment_MembersInjector(
            Provider<ApiService> apiServiceProvider, Provider<UserSession> dbProvider) {
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert dbProvider != null;
        this.dbProvider = dbProvider;
    }

    public static MembersInjector<PostsFragment> create(
            Provider<ApiService> apiServiceProvider, Provider<UserSession> dbProvider) {
        return new PostsFragment_MembersInjector(apiServiceProvider, dbProvider);
    }

    @Override
    public void injectMembers(PostsFragment instance) {
        // A null target fails with a NullPointerException; otherwise each provider's get is called
        // once per injection.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiServiceProvider.get();
        instance.dataManager = dbProvider.get();
    }
}
