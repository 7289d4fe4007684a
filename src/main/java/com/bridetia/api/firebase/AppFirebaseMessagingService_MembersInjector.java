package com.bridetia.api.firebase;

import com.bridetia.db.UserSession;

public final class AppFirebaseMessagingService_MembersInjector implements b.a_2<AppFirebaseMessagingService> {
    private final javax.a.a_2<UserSession> userSessionProvider;

    public AppFirebaseMessagingService_MembersInjector(javax.a.a_2<UserSession> userSessionProvider) {
        assert userSessionProvider != null;
        this.userSessionProvider = userSessionProvider;
    }

    public static b.a_2<AppFirebaseMessagingService> create(javax.a.a_2<UserSession> userSessionProvider) {
        return new AppFirebaseMessagingService_MembersInjector(userSessionProvider);
    }

    @Override
    public void a(AppFirebaseMessagingService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.userSession = userSessionProvider.b();
    }
}
