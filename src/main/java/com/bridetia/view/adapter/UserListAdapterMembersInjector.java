/*
 * Fills the two injected fields of UserListAdapter from providers held by the dependency graph.
 * The providers are stored once by the constructor or the create factory, and each injectMembers
 * call writes one value from each into the adapter. The adapter calls this through its app
 * component's inject from its own constructor, so both fields are set before any row is bound.
 */
package com.bridetia.view.adapter;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class UserListAdapterMembersInjector implements MembersInjector<UserListAdapter> {

    private final Provider<ApiService> apiServiceProvider;
    private final Provider<UserSession> dataManagerProvider;

    public UserListAdapterMembersInjector(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> dataManagerProvider) {
        // Checked only when assertions are enabled; a null provider otherwise surfaces as an
        // exception in injectMembers.
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
    }

    public static MembersInjector<UserListAdapter> create(
            Provider<ApiService> apiServiceProvider,
            Provider<UserSession> dataManagerProvider) {
        return new UserListAdapterMembersInjector(apiServiceProvider, dataManagerProvider);
    }

    @Override
    public void injectMembers(UserListAdapter instance) {
        // Fails early with a clear message instead of on the first field assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider is asked on every injection, so the scope of the binding decides whether
        // adapters share one instance.
        instance.apiService = apiServiceProvider.get();
        instance.userSession = dataManagerProvider.get();
    }
}
