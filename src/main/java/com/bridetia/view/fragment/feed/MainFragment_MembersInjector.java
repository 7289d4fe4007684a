/*
 * Dagger members injector for MainFragment. injectMembers throws NullPointerException for a null
 * target and otherwise sets the fragment's settings field from the provider, calling get on each
 * injection.
 */
package com.bridetia.view.fragment.feed;

import com.bridetia.db.UserSession;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
    private final Provider<UserSession> databaseProvider;

    public MainFragment_MembersInjector(Provider<UserSession> databaseProvider) {
        assert databaseProvider != null;
        this.databaseProvider = databaseProvider;
    }

    public static MembersInjector<MainFragment> create(Provider<UserSession> databaseProvider) {
        return new MainFragment_MembersInjector(databaseProvider);
    }

    @Override
    public void injectMembers(MainFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = databaseProvider.get();
    }
}
