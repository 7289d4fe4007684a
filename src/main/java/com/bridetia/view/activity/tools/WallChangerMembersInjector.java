package com.bridetia.view.activity.tools;

import com.bridetia.db.UserSession;

public final class WallChangerMembersInjector implements b.a_2<WallChangerActivity> {
    private final javax.a.a_2<UserSession> settingsProvider;

    public WallChangerMembersInjector(javax.a.a_2<UserSession> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static b.a_2<WallChangerActivity> create(
            javax.a.a_2<UserSession> settingsProvider) {
        return new WallChangerMembersInjector(settingsProvider);
    }

    @Override
    public void a(WallChangerActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = settingsProvider.b();
    }
}
