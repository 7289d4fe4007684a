/*
 * Posts a text-only entry. onCreate reuses the inherited upload form: it hides the preview and
 * file-info views and turns the title field into a multi-line text box. upload then sends that
 * text and the trimmed tags through ApiService.sendComment, with a progress dialog shown until the
 * call answers. The request runs on the io scheduler and its result comes back on the main thread,
 * where the dialog is dismissed and the screen either finishes or shows an error toast.
 */
package com.bridetia.view.activity.upload;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.PostRequest;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UploadTextActivity extends UploadUpdateActivity {

    @Inject
    ApiService uploadApi;
    @Inject
    UserSession userStore;

    @Override
    protected void upload(String text) {
        final Dialog dialog = NasimHelper.showProgressDialog(this, "در حال ارسال...");
        // The first argument is always an empty string and the tags are trimmed so surrounding
        // whitespace is not sent; the session token and the inherited closeComment value go along
        // with the text.
        uploadApi.sendComment("", text, tagsInput.getText().toString().trim(), userStore.getToken(), closeComment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostRequest>() {
                    @Override
                    public void accept(PostRequest postRequest) throws Exception {
                        // Both callbacks dismiss the dialog first so it never stays up after the
                        // request ends; finish() closes the form only after the server has
                        // answered.
                        dialog.dismiss();
                        NasimHelper.showToast(UploadTextActivity.this, "پست ارسال شد");
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialog.dismiss();
                        // The network state is checked when the error arrives, so a failure with a
                        // connection gets the sending-error toast and one without gets the
                        // connection-error toast.
                        if (NasimHelper.isNetworkAvailable(UploadTextActivity.this))
                            NasimHelper.showToast(UploadTextActivity.this, "خطا در ارسال اطلاعات!");
                        else
                            NasimHelper.showToast(UploadTextActivity.this, "خطا در اتصال به اینترنت!");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindForm("UploadTextActivity", "ارسال متن", null);
        emptyTitleText = "متن پست رو بنویس";
        // the title input takes the post's text
        findViewById(R.id.preview).setVisibility(View.GONE);
        findViewById(R.id.file_info).setVisibility(View.GONE);
        // The text box shows at least 4 and at most 12 lines.
        titleInput.setHint("متن پست");
        titleInput.setMinLines(4);
        titleInput.setMaxLines(12);
    }
}
