/*
 * Dagger factory that yields an ApiService by pulling a Retrofit builder from its provider and
 * passing it to ApiModule.provideService. Each get call repeats this, with no caching here.
 */
package com.bridetia.api.actions;

import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiServiceFactory implements Factory {

    private final ApiModule module;
    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    public ApiServiceFactory(ApiModule module, Provider<Retrofit.Builder> retrofitBuilderProvider) {
        // These asserts check only when the JVM runs with assertions enabled.
        assert module != null;
        this.module = module;
        assert retrofitBuilderProvider != null;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
    }

    @Override
    public Object get() {
        return provideService();
    }

    public ApiService provideService() {
        // checkNotNull throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(module.provideService(retrofitBuilderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ApiService> create(ApiModule module, Provider<Retrofit.Builder> retrofitBuilderProvider) {
        return new ApiServiceFactory(module, retrofitBuilderProvider);
    }
}
