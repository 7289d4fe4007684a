package com.bridetia.api.firebase;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;

public final class AppFirebaseInstanceIDService_MembersInjector implements b.a_2<AppFirebaseInstanceIDService> {
    private final javax.a.a_2<UserSession> userSessionProvider;
    private final javax.a.a_2<ApiService> apiServiceProvider;

    public AppFirebaseInstanceIDService_MembersInjector(javax.a.a_2<UserSession> userSessionProvider, javax.a.a_2<ApiService> apiServiceProvider) {
        assert userSessionProvider != null;
        this.userSessionProvider = userSessionProvider;
        assert apiServiceProvider != null;
        this.apiServiceProvider = apiServiceProvider;
    }

    public static b.a_2<AppFirebaseInstanceIDService> create(javax.a.a_2<UserSession> userSessionProvider, javax.a.a_2<ApiService> apiServiceProvider) {
        return new AppFirebaseInstanceIDService_MembersInjector(userSessionProvider, apiServiceProvider);
    }

    @Override
    public void a(AppFirebaseInstanceIDService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.userSession = userSessionProvider.b();
        instance.apiService = apiServiceProvider.b();
    }
}
