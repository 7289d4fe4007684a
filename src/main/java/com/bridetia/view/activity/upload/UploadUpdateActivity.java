package com.bridetia.view.activity.upload;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;

import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.inject.Inject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UploadUpdateActivity extends BaseActivity {
    @Inject
    ApiService apiService;
    @Inject
    UserSession database;
    View progressView;

    boolean finished = false;
    String parentId = "0";
    String itemId;
    SwitchCompat switchCompat;

    protected File copyToCache(Uri sourceUri, String postfix) {
        File cacheFile = null;
        int len;
        byte[] buf = new byte[1024];
        try {
            String path = new File(getCacheDir().getAbsolutePath() + System.currentTimeMillis() + postfix).getAbsolutePath();
            InputStream fileInputStream = getContentResolver().openInputStream(sourceUri);
            OutputStream fileOutputStream = new FileOutputStream(path);
            while ((len = fileInputStream.read(buf)) > 0)
                fileOutputStream.write(Arrays.copyOfRange(buf, 0, Math.max(0, len)));
            fileInputStream.close();
            fileOutputStream.close();
            cacheFile = new File(path);
        } catch (Exception e) {
            Log.e("Something went wrong.", e.toString());
        }
        return cacheFile;
    }

    protected void sendUpdate(String postBody) {
        final Dialog dialog = NasimHelper.showLoadingDialog(this, "در حال بروزرسانی...");
        dialog.show();
        apiService.editPost(
                database.getToken(),
                itemId,
                postBody,
                parentId
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(blockResults -> {
                            dialog.dismiss();
                            if (!blockResults.get(0).getStatus().equals("update")) {
                                throw new Exception("e");
                            }
                            EventBroadcaster.broadcastUpdatePostEvent(UploadUpdateActivity.this, itemId, postBody, parentId);
                            finish();
                        }
                        , (Consumer<Throwable>) throwable -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        NasimHelper.showToast(UploadUpdateActivity.this, "مشکلی در ارسال اطلاعات بوجود اومد!");
                    }
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).appComponent().inject(this);
    }
}
