package com.bridetia.api.client;

import com.c.a.a.a.g_2;
import com.bridetia.api.actions.ApiService;

import d.ac;
import d.w;

import f.l;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    public l retrofit;
    private c.a.b.b_2 subscription;

    public ApiClient(ProgressListener listener) {
        ProgressInterceptor progressInterceptor = new ProgressInterceptor(listener);
        w client = new w.a_2()
                .a(progressInterceptor)
                .a(true)
                .a(15L, TimeUnit.SECONDS)
                .a();
        this.retrofit = new l.a_2()
                .a("http://app-server.example/android/")
                .a(client)
                .a(g_2.a())
                .a();
    }

    public void cancel() {
        subscription.a();
    }

    public void download(String fileUrl, final File file) {
        subscription = retrofit.a(ApiService.class).downloadFile(fileUrl)
                .b(c.a.g.a_2.b())
                .a(c.a.g.a_2.a())
                .a(new c.a.d.d_2<ac>() {
                    @Override
                    public void a(ac t) throws Exception {
                        InputStream is = t.d();
                        OutputStream os = new FileOutputStream(file);
                        byte data[] = new byte[4096];
                        int count;
                        while ((count = is.read(data)) != -1) {
                            os.write(data, 0, count);
                        }
                        os.flush();
                        os.close();
                        is.close();
                    }
                }, new c.a.d.d_2<Throwable>() {
                    @Override
                    public void a(Throwable t) throws Exception {
                        t.toString();
                    }
                });
    }
}
