package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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
import java.io.FileOutputStream;

import javax.inject.Inject;

public class UploadMP4Activity extends UploadUpdateActivity {

    @Inject
    UserSession session;

    AppEditText titleInput;
    AppEditText tagsInput;
    ImageView preview;

    boolean editPost;
    String filePath;
    String thumbPath;
    String width = "0";
    String height = "0";

    // a frame of the video, saved as a jpg in the cache dir; its size is the video's size
    private String createThumb() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            Bitmap frame = retriever.getFrameAtTime();
            retriever.release();
            width = String.valueOf(frame.getWidth());
            height = String.valueOf(frame.getHeight());
            File file = new File(getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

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
        if (thumbPath == null) {
            NasimHelper.showToast(this, "این فایل قابل خواندن نیست!");
            return;
        }

        // an mp4 gif is uploaded as a gif post
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("type", "gif");
        intent.putExtra("filePath", filePath);
        intent.putExtra("thumbPath", thumbPath);
        intent.putExtra("title", title);
        intent.putExtra("tags", tagsInput.getText().toString().trim());
        intent.putExtra("width", width);
        intent.putExtra("height", height);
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

        trackScreen("UploadMP4Activity");

        ((TextView) findViewById(R.id.toolbar_title)).setText("ارسال گیف");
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
            Glide.with(this).load(getIntent().getStringExtra("thumbnail")).into(preview);
        } else {
            // "path" of an .mp4 from SelectGifActivity (via MainActivity)
            filePath = getIntent().getStringExtra("path");
            if (filePath == null)
                filePath = getIntent().getStringExtra("content");
            if (filePath != null && filePath.startsWith("content://")) {
                File cacheFile = copyToCache(Uri.parse(filePath), ".mp4");
                filePath = cacheFile == null ? null : cacheFile.getAbsolutePath();
            }
            if (filePath != null) {
                thumbPath = createThumb();
                if (thumbPath != null)
                    Glide.with(this).load(new File(thumbPath)).into(preview);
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
