package com.bridetia.view.activity.upload;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.model.PostRequest;
import com.bridetia.view.customView.AppEditText;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UploadTextActivity extends UploadUpdateActivity {

    @Inject
    ApiService apiService2;
    @Inject
    UserSession userStore;

    AppEditText textInput;
    AppEditText tagsInput;

    boolean editPost;

    private void send() {
        String text = textInput.getText().toString().trim();
        if (text.isEmpty()) {
            NasimHelper.showToast(this, "متن پست رو بنویس");
            return;
        }
        parentId = switchCompat.isChecked() ? "1" : "0";
        if (editPost) {
            sendUpdate(text);
            return;
        }

        final Dialog dialog = NasimHelper.showLoadingDialog(this, "در حال ارسال...");
        apiService2.sendComment("", text, tagsInput.getText().toString().trim(), userStore.getToken(), parentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostRequest>() {
                    @Override
                    public void accept(PostRequest postRequest) throws Exception {
                        dialog.dismiss();
                        NasimHelper.showToast(UploadTextActivity.this, "پست ارسال شد");
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialog.dismiss();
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
        setContentView(R.layout.activity_upload_post);

        trackScreen("UploadTextActivity");

        ((TextView) findViewById(R.id.toolbar_title)).setText("ارسال متن");
        textInput = (AppEditText) findViewById(R.id.edit_title);
        tagsInput = (AppEditText) findViewById(R.id.edit_tags);
        switchCompat = (SwitchCompat) findViewById(R.id.switch_close_comment);
        findViewById(R.id.preview).setVisibility(View.GONE);
        findViewById(R.id.file_info).setVisibility(View.GONE);
        textInput.setHint("متن پست");
        textInput.setMinLines(4);
        textInput.setMaxLines(12);

        editPost = getIntent().getBooleanExtra("editPost", false);
        if (editPost) {
            ((TextView) findViewById(R.id.toolbar_title)).setText("ویرایش پست");
            itemId = getIntent().getStringExtra("postID");
            textInput.setText(getIntent().getStringExtra("title"));
            switchCompat.setChecked("1".equals(getIntent().getStringExtra("closeComment")));
            tagsInput.setVisibility(View.GONE);
        }

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }
}
