package com.bridetia.api.client;

import d.ab;
import d.t;

import java.io.IOException;

public class ProgressInterceptor implements t {

    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public ab a(a_2 chain) throws IOException {
        ab response = chain.a(chain.a());
        ab.a_2 newBuilder = response.h();
        newBuilder.a(new ProgressResponseBody(response.g(), listener));
        return newBuilder.a();
    }
}
