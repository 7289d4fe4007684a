package com.bridetia.api.actions;

import d.w;

public final class OkHttpClientFactory implements b.a.b_2 {
    private final ApiModule module;

    public OkHttpClientFactory(ApiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Object b() {
        return provideClient();
    }

    public w provideClient() {
        return b.a.d_2.a(module.provideClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b.a.b_2<w> provide(ApiModule module) {
        return new OkHttpClientFactory(module);
    }
}
