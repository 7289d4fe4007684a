/*
 * Wraps AppModule.provideUserSession as a provider for the component and checks the result, so a
 * null return fails with NullPointerException instead of being injected. get simply delegates, so
 * each call yields whatever the module returns, which is a new UserSession per call.
 */
package com.bridetia.app;

import com.bridetia.db.UserSession;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideUserSessionFactory implements Factory {
    private final AppModule module;

    public AppModule_ProvideUserSessionFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<UserSession> create(AppModule module) {
        return new AppModule_ProvideUserSessionFactory(module);
    }

    public UserSession provideUserSession() {
        return Preconditions.checkNotNull(module.provideUserSession(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provideUserSession();
    }
}
