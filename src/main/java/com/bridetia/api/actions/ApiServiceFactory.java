package com.bridetia.api.actions;

import f.l;

public final class ApiServiceFactory implements b.a.b_2 {

    private final ApiModule module;
    private final javax.a.a_2<l.a_2> retrofitBuilderProvider;

    public ApiServiceFactory(ApiModule module, javax.a.a_2<l.a_2> retrofitBuilderProvider) {
        assert module != null;
        this.module = module;
        assert retrofitBuilderProvider != null;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
    }

    @Override
    public Object b() {
        return provideService();
    }

    public ApiService provideService() {
        return b.a.d_2.a(module.provideService(retrofitBuilderProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<ApiService> create(ApiModule module, javax.a.a_2<l.a_2> retrofitBuilderProvider) {
        return new ApiServiceFactory(module, retrofitBuilderProvider);
    }
}
