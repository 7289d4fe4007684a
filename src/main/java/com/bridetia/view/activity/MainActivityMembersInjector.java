/*
 * Fills the two injected fields of MainActivity from providers supplied by the dependency graph. A
 * factory method or the constructor stores the providers once, and each injectMembers call then
 * asks every provider for a value and writes it into the activity, so the activity's userSession
 * and postApi fields must be visible to this package.
 */
package com.bridetia.view.activity;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
    private final Provider<UserSession> dataManagerProvider;
    private final Provider<ApiService> apiServiceProvider;

    public MainActivityMembersInjector(
            Provider<UserSession> dataManagerProvider,
            Provider<ApiService> apiServiceProvider) {
        // These asserts only check anything when assertions are enabled; otherwise a null provider
        // is stored and fails later in injectMembers.
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
    }

    public static MembersInjector<MainActivity> create(
            Provider<UserSession> dataManagerProvider,
            Provider<ApiService> apiServiceProvider) {
        return new MainActivityMembersInjector(
                dataManagerProvider, apiServiceProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // Rejects a null target up front with a clear message rather than failing on the first
        // field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Calls get on each injection, so whether the activity receives a shared or a new object
        // depends on the provider's scope.
        instance.userSession = dataManagerProvider.get();
        instance.postApi = apiServiceProvider.get();
    }
}
