/*
 * Fills the single userSession field of AppFirebaseMessagingService from the provider given at
 * construction; the service needs this done at the start of each message it handles.
 */
package com.bridetia.api.firebase;

import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppFirebaseMessagingService_MembersInjector implements MembersInjector<AppFirebaseMessagingService> {
    private final Provider<UserSession> userSessionProvider;

    public AppFirebaseMessagingService_MembersInjector(Provider<UserSession> userSessionProvider) {
        assert userSessionProvider != null;
        this.userSessionProvider = userSessionProvider;
    }

    public static MembersInjector<AppFirebaseMessagingService> create(Provider<UserSession> userSessionProvider) {
        return new AppFirebaseMessagingService_MembersInjector(userSessionProvider);
    }

    @Override
    public void injectMembers(AppFirebaseMessagingService instance) {
        // A null target is rejected with NullPointerException before the field is written.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.userSession = userSessionProvider.get();
    }
}
