/*
 * Fills the two injected fields of AppFirebaseInstanceIDService from the providers given at
 * construction; the service reaches this through the app component before it reads either field.
 * Each injectMembers call asks each provider for one value, so whether the service gets a shared
 * or a fresh UserSession depends on the provider passed in.
 */
package com.bridetia.api.firebase;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppFirebaseInstanceIDService_MembersInjector implements MembersInjector<AppFirebaseInstanceIDService> {
    private final Provider<UserSession> userSessionProvider;
    private final Provider<ApiService> apiServiceProvider;

    public AppFirebaseInstanceIDService_MembersInjector(Provider<UserSession> userSessionProvider, Provider<ApiService> apiServiceProvider) {
        assert userSessionProvider != null;
        this.userSessionProvider = userSessionProvider;
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
    }

    public static MembersInjector<AppFirebaseInstanceIDService> create(Provider<UserSession> userSessionProvider, Provider<ApiService> apiServiceProvider) {
        return new AppFirebaseInstanceIDService_MembersInjector(userSessionProvider, apiServiceProvider);
    }

    @Override
    public void injectMembers(AppFirebaseInstanceIDService instance) {
        // A null target fails at once with NullPointerException, before any field is written.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.userSession = userSessionProvider.get();
        instance.apiService = apiServiceProvider.get();
    }
}
