/*
 * Dagger factory that returns ApiModule.provideClient's result, building a new OkHttp client on
 * each get call and rejecting null with a NullPointerException.
 */
package com.bridetia.api.actions;

import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OkHttpClientFactory implements Factory {
    private final ApiModule module;

    public OkHttpClientFactory(ApiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Object get() {
        // get returns a raw Object for the untyped Factory; provideClient is the typed path.
        return provideClient();
    }

    public OkHttpClient provideClient() {
        return Preconditions.checkNotNull(module.provideClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> provide(ApiModule module) {
        return new OkHttpClientFactory(module);
    }
}
