/*
 * Sets PostAdapter's apiService and userSession fields from two Dagger providers. create only
 * wraps the constructor. injectMembers calls get() on each provider every time it runs, so whether
 * instances are shared across adapters depends on how those providers are scoped.
 */
package com.bridetia.view.adapter;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PostAdapterMembersInjector implements MembersInjector<PostAdapter> {
    private final Provider<ApiService> apiProvider;
    private final Provider<UserSession> dbProvider;

    public PostAdapterMembersInjector(Provider<ApiService> apiProvider,
                                         Provider<UserSession> dbProvider) {
        // These null checks run only when JVM assertions are enabled. Without them, a null
        // provider is accepted here and fails later, in injectMembers.
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert dbProvider != null;
        this.dbProvider = dbProvider;
    }

    public static MembersInjector<PostAdapter> create(Provider<ApiService> apiProvider,
                                                      Provider<UserSession> dbProvider) {
        return new PostAdapterMembersInjector(apiProvider, dbProvider);
    }

    @Override
    public void injectMembers(PostAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiProvider.get();
        instance.userSession = dbProvider.get();
    }
}
