package com.bridetia.api.client;

public interface ProgressListener {

    void onProgress(long totalBytes, long remainingBytes, boolean done);
}
