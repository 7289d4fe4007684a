/*
 * OkHttp interceptor that replaces each successful response's body with a ProgressResponseBody, so
 * reading that body reports bytes to the listener. Unsuccessful responses pass through unchanged.
 */
package com.bridetia.api.client;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class ProgressInterceptor implements Interceptor {

    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) return response; // an error's body is not the file
        Response.Builder newBuilder = response.newBuilder();
        // The listener may be null; ProgressResponseBody checks for that before each call.
        newBuilder.body(new ProgressResponseBody(response.body(), listener));
        return newBuilder.build();
    }
}
