/*
 * Dagger factory between OkHttpClientFactory and ApiServiceFactory. Each get pulls a client from
 * its provider and returns the builder ApiModule.provideRetrofit makes for it, throwing
 * NullPointerException if that builder is null.
 */
package com.bridetia.api.actions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RetrofitFactory implements Factory {
    private final ApiModule module;
    private final Provider<OkHttpClient> clientProvider;

    public RetrofitFactory(ApiModule module, Provider<OkHttpClient> clientProvider) {
        assert module != null;
        this.module = module;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public Object get() {
        return provideRetrofit();
    }

    public Retrofit.Builder provideRetrofit() {
        // The builder has no base URL yet; ApiModule.provideService adds it before building.
        return Preconditions.checkNotNull(module.provideRetrofit(clientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Retrofit.Builder> create(ApiModule module, Provider<OkHttpClient> clientProvider) {
        return new RetrofitFactory(module, clientProvider);
    }
}
