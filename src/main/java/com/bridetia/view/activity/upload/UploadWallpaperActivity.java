package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.serviceAndReceiver.UploadService;
import com.bridetia.view.customView.AppEditText;

import java.io.File;

import javax.inject.Inject;

public class UploadWallpaperActivity extends UploadUpdateActivity {

    @Inject
    UserSession sessionManager;

    AppEditText titleInput;
    AppEditText tagsInput;
    ImageView preview;

    boolean editPost;
    String filePath;

    private void send() {
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            NasimHelper.showToast(this, "یه عنوان برای پست بنویس");
            return;
        }
        parentId = switchCompat.isChecked() ? "1" : "0";
        if (editPost) {
            sendUpdate(title);
            return;
        }
        if (filePath == null || !new File(filePath).exists()) {
            NasimHelper.showToast(this, "فایلی انتخاب نشده!");
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("type", "wallpaper");
        intent.putExtra("filePath", filePath);
        intent.putExtra("title", title);
        intent.putExtra("tags", tagsInput.getText().toString().trim());
        intent.putExtra("width", String.valueOf(options.outWidth));
        intent.putExtra("height", String.valueOf(options.outHeight));
        intent.putExtra("fileSize", String.valueOf(new File(filePath).length()));
        intent.putExtra("close_comment", parentId);
        startService(intent);

        NasimHelper.showToast(this, "در حال ارسال...");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_post);

        trackScreen("UploadWallpaperActivity");

        ((TextView) findViewById(R.id.toolbar_title)).setText("ارسال تصویرزمینه");
        titleInput = (AppEditText) findViewById(R.id.edit_title);
        tagsInput = (AppEditText) findViewById(R.id.edit_tags);
        switchCompat = (SwitchCompat) findViewById(R.id.switch_close_comment);
        preview = (ImageView) findViewById(R.id.preview);

        editPost = getIntent().getBooleanExtra("editPost", false);
        if (editPost) {
            ((TextView) findViewById(R.id.toolbar_title)).setText("ویرایش پست");
            itemId = getIntent().getStringExtra("postID");
            titleInput.setText(getIntent().getStringExtra("title"));
            switchCompat.setChecked("1".equals(getIntent().getStringExtra("closeComment")));
            tagsInput.setVisibility(View.GONE);
            Glide.with(this).load(getIntent().getStringExtra("content")).into(preview);
        } else {
            // "path" from the picker (MainActivity), "content" from DoneActivity
            filePath = getIntent().getStringExtra("path");
            if (filePath == null)
                filePath = getIntent().getStringExtra("content");
            if (filePath != null && filePath.startsWith("content://")) {
                File cacheFile = copyToCache(Uri.parse(filePath), ".jpg");
                filePath = cacheFile == null ? null : cacheFile.getAbsolutePath();
            }
            if (filePath != null) {
                Glide.with(this).load(new File(filePath)).into(preview);
                ((TextView) findViewById(R.id.file_info)).setText(NasimHelper.formatFileSize(new File(filePath).length()));
            }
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
