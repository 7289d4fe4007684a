package com.bridetia.api.client;

import d.ac;
import d.u;

import e.e_2;
import e.g_2;
import e.k;
import e.r;

import java.io.IOException;

public class ProgressResponseBody extends ac {

    private ac responseBody;
    private ProgressListener listener;
    private e_2 bufferedSource;

    public ProgressResponseBody(ac responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public u a() {
        return responseBody.a();
    }

    @Override
    public long b() {
        return responseBody.b();
    }

    @Override
    public e_2 c() {
        if (bufferedSource == null) {
            bufferedSource = k.a(wrapSource(responseBody.c()));
        }
        return bufferedSource;
    }

    private r wrapSource(r rSource) {
        return new g_2(rSource) {
            long totalBytesRead = 0L;

            @Override
            public long a(e.c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if(listener != null)
                    listener.onProgress(totalBytesRead, responseBody.b(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
