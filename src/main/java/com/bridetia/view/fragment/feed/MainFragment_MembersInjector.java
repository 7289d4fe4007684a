package com.bridetia.view.fragment.feed;

import com.bridetia.db.UserSession;

public final class MainFragment_MembersInjector implements b.a_2<MainFragment> {
    private final javax.a.a_2<UserSession> databaseProvider;

    public MainFragment_MembersInjector(javax.a.a_2<UserSession> databaseProvider) {
        assert databaseProvider != null;
        this.databaseProvider = databaseProvider;
    }

    public static b.a_2<MainFragment> create(javax.a.a_2<UserSession> databaseProvider) {
        return new MainFragment_MembersInjector(databaseProvider);
    }

    @Override
    public void a(MainFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = databaseProvider.b();
    }
}
