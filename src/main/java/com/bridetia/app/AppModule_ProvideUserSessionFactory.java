package com.bridetia.app;

import com.bridetia.db.UserSession;

public final class AppModule_ProvideUserSessionFactory implements b.a.b_2 {
    private final AppModule module;

    public AppModule_ProvideUserSessionFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static b.a.b_2<UserSession> create(AppModule module) {
        return new AppModule_ProvideUserSessionFactory(module);
    }

    public UserSession provideUserSession() {
        return b.a.d_2.a(module.provideUserSession(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object b() {
        return provideUserSession();
    }
}
