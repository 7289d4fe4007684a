package com.bridetia.api.actions;

import d.w;

import f.l;

public final class RetrofitFactory implements b.a.b_2 {
    private final ApiModule module;
    private final javax.a.a_2<w> clientProvider;

    public RetrofitFactory(ApiModule module, javax.a.a_2<w> clientProvider) {
        assert module != null;
        this.module = module;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public Object b() {
        return provideRetrofit();
    }

    public l.a_2 provideRetrofit() {
        return b.a.d_2.a(module.provideRetrofit(clientProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<l.a_2> create(ApiModule module, javax.a.a_2<w> clientProvider) {
        return new RetrofitFactory(module, clientProvider);
    }
}
