/*
 * Downloads a file to disk with progress reporting. The constructor builds a separate Retrofit
 * whose client wraps successful response bodies, so reading them reports to the ProgressListener.
 * download streams the body into a file and deletes the file on failure, and cancel disposes the
 * running download. Progress calls arrive on the copying thread, while failure is posted to the
 * main thread.
 */
package com.bridetia.api.client;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.bridetia.api.actions.ApiModule;
import com.bridetia.api.actions.ApiService;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ApiClient {

    public Retrofit retrofit;
    private Disposable subscription;
    private ProgressListener listener;

    public ApiClient(ProgressListener listener) {
        this.listener = listener;
        ProgressInterceptor progressInterceptor = new ProgressInterceptor(listener);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(progressInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .build();
        // No converter factory is added, so only ApiService methods returning ResponseBody, such
        // as downloadFile, can be called on this instance.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(ApiModule.url("https://app-server.example/android/"))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Needs download to have run first, since subscription is only assigned there.
     */
    public void cancel() {
        subscription.dispose();
    }

    public void download(String fileUrl, final File file) {
        // The request runs on an I/O thread and the copy loop on a computation thread, so the
        // progress callbacks fired by the wrapped body come from that computation thread.
        subscription = retrofit.create(ApiService.class).downloadFile(fileUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody t) throws Exception {
                        InputStream is = t.byteStream();
                        OutputStream os = new FileOutputStream(file);
                        byte data[] = new byte[4096];
                        int count;
                        // Each read pulls through ProgressResponseBody, and the last read,
                        // returning -1, triggers the progress call with done set to true.
                        while ((count = is.read(data)) != -1) {
                            os.write(data, 0, count);
                        }
                        os.flush();
                        os.close();
                        is.close();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // Errors from the network, from non-2xx responses the interceptor left
                        // unwrapped, and from exceptions thrown in the copy consumer all land
                        // here, since RxJava routes the consumer's exceptions to this handler.
                        file.delete(); // what was written of it
                        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    }
                });
    }
}
