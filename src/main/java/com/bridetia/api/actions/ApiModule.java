/*
 * Builds the API client chain: provideClient makes the OkHttp client, provideRetrofit puts it
 * under a Retrofit builder with Gson and RxJava 2 adapters, and provideService adds the base URL,
 * builds it and creates ApiService. url lets a system property replace the scheme and host of a
 * server address.
 */
package com.bridetia.api.actions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiModule {

    ApiService provideService(Retrofit.Builder builder) {
        // Retrofit requires baseUrl before build, which is why provideRetrofit leaves the URL to
        // this method.
        return builder
                .baseUrl(url("https://app-server.example/android/"))
                .build()
                .create(ApiService.class);
    }

    // the system property nasim.server (such as http://127.0.0.1:8080) points the app's server URLs at another server
    public static String url(String url) {
        String server = System.getProperty("nasim.server");
        // The anchored pattern replaces only the scheme and host, up to the first slash after
        // them, so the path is kept; a URL not starting with http or https comes back unchanged.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    OkHttpClient provideClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.readTimeout(20, TimeUnit.SECONDS);
        client.connectTimeout(20, TimeUnit.SECONDS);
        // Writes may take ten minutes, against 20 seconds for connect and read; the multipart
        // uploads in ApiService send their bodies through this client.
        client.writeTimeout(10, TimeUnit.MINUTES);
        return client.build();
    }

    Retrofit.Builder provideRetrofit(OkHttpClient okHttpClient) {
        // Lenient mode lets Gson read non-strict JSON; Date fields go through DateTypeAdapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .setLenient()
                .create();

        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient);
    }
}
