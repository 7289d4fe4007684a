/*
 * Fills the two injected fields of a FollowAdapter from their providers, asking each provider anew
 * on every injectMembers call.
 */
package com.bridetia.view.adapter;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FollowAdapterMembersInjector implements MembersInjector<FollowAdapter> {
    private final Provider<ApiService> apiServiceProvider;
    /**
     * Supplies the UserSession written to the adapter's userSession field.
     */
    private final Provider<UserSession> databaseProvider;

    public FollowAdapterMembersInjector(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> databaseProvider) {

        // These checks run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later in injectMembers.
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert databaseProvider != null;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public void injectMembers(FollowAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // These direct writes need apiService and userSession to be non-private in FollowAdapter.
        instance.apiService = apiServiceProvider.get();
        instance.userSession = databaseProvider.get();
    }

    public static MembersInjector<FollowAdapter> create(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> databaseProvider) {
        return new FollowAdapterMembersInjector(apiServiceProvider, databaseProvider);
    }

}
