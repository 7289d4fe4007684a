/*
 * Dagger members injector that fills WallChangerActivity.settings from a UserSession provider,
 * with create wrapping the constructor.
 */
package com.bridetia.view.activity.tools;

import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class WallChangerMembersInjector implements MembersInjector<WallChangerActivity> {
    private final Provider<UserSession> settingsProvider;

    public WallChangerMembersInjector(Provider<UserSession> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<WallChangerActivity> create(
            Provider<UserSession> settingsProvider) {
        return new WallChangerMembersInjector(settingsProvider);
    }

    @Override
    public void injectMembers(WallChangerActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so whether activities share one UserSession depends
        // on the provider's scope.
        instance.settings = settingsProvider.get();
    }
}
