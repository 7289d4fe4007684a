package com.bridetia.app;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

public final class App_MembersInjector implements b.a_2<App> {
    private final javax.a.a_2<ApiService> apiServiceProvider;
    private final javax.a.a_2<UserSession> userSessionProvider;

    public App_MembersInjector(javax.a.a_2<ApiService> apiServiceProvider, javax.a.a_2<UserSession> userSessionProvider) {
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
        assert userSessionProvider != null;
        this.userSessionProvider = userSessionProvider;
    }

    public static b.a_2<App> create(javax.a.a_2<ApiService> apiServiceProvider, javax.a.a_2<UserSession> userSessionProvider) {
        return new App_MembersInjector(apiServiceProvider, userSessionProvider);
    }

    @Override
    public void a(App instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiServiceProvider.b();
        instance.userSession = userSessionProvider.b();
    }
}
