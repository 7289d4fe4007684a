/*
 * Fills App's apiService and userSession from the providers given at construction, in that order,
 * with one provider call each. App relies on this in onCreate: reading isPremium, isDarkTheme and
 * the wallpaper settings needs userSession set first, and registerToken needs apiService.
 */
package com.bridetia.app;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
    private final Provider<ApiService> apiServiceProvider;
    private final Provider<UserSession> userSessionProvider;

    public App_MembersInjector(Provider<ApiService> apiServiceProvider, Provider<UserSession> userSessionProvider) {
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert userSessionProvider != null;
        this.userSessionProvider = userSessionProvider;
    }

    public static MembersInjector<App> create(Provider<ApiService> apiServiceProvider, Provider<UserSession> userSessionProvider) {
        return new App_MembersInjector(apiServiceProvider, userSessionProvider);
    }

    @Override
    public void injectMembers(App instance) {
        // A null target throws before either field is written.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiServiceProvider.get();
        instance.userSession = userSessionProvider.get();
    }
}
