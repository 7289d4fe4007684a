package com.bridetia.api.actions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import d.w;

import f.l;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ApiModule {

    ApiService provideService(l.a_2 builder) {
        return builder
                .a("http://app-server.example/android/")
                .a()
                .a(ApiService.class);
    }

    w provideClient() {
        w.a_2 client = new w.a_2();
        client.b(20, TimeUnit.SECONDS);
        client.a(20, TimeUnit.SECONDS);
        client.c(10, TimeUnit.MINUTES);
        return client.a();
    }

    l.a_2 provideRetrofit(w okHttpClient) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .setLenient()
                .create();

        return new l.a_2()
                .a(f.a.a.a_2.a(gson))
                .a(com.c.a.a.a.g_2.a())
                .a(okHttpClient);
    }
}
