package com.bridetia.api.client;

public interface ProgressListener {

    /**
     * contentLength is -1 when unknown; done marks the last call.
     */
    void onProgress(long bytesRead, long contentLength, boolean done);

    // the download failed (nothing of it is kept); called on the main thread
    void onFailure();
}
