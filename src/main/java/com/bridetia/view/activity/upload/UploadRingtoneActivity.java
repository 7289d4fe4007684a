package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.bridetia.view.activity.selection.SelectImageActivity;
import com.bridetia.view.customView.AppEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import javax.inject.Inject;

public class UploadRingtoneActivity extends UploadUpdateActivity {

    @Inject
    UserSession userStore;

    AppEditText titleInput;
    AppEditText tagsInput;
    ImageView preview;

    boolean editPost;
    String filePath;
    String coverPath;
    String duration = "0";

    // the embedded album art, else a plain coloured square, saved as a jpg in the cache dir
    private String createCover() {
        Bitmap cover = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            byte[] picture = retriever.getEmbeddedPicture();
            retriever.release();
            if (picture != null)
                cover = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cover == null) {
            cover = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            cover.eraseColor(Color.parseColor(NasimHelper.colorPalettes[new Random().nextInt(NasimHelper.colorPalettes.length)][4]));
        }
        try {
            File file = new File(getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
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
        if (filePath == null || !new File(filePath).exists() || coverPath == null) {
            NasimHelper.showToast(this, "فایلی انتخاب نشده!");
            return;
        }

        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("type", "ringtone");
        intent.putExtra("filePath", filePath);
        intent.putExtra("coverPath", coverPath);
        intent.putExtra("title", title);
        intent.putExtra("tags", tagsInput.getText().toString().trim());
        intent.putExtra("fileSize", String.valueOf(new File(filePath).length()));
        intent.putExtra("duration", duration);
        intent.putExtra("close_comment", parentId);
        startService(intent);

        NasimHelper.showToast(this, "در حال ارسال...");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 717 && resultCode == RESULT_OK && data.getStringExtra("path") != null) {
            coverPath = data.getStringExtra("path");
            Glide.with(this).load(new File(coverPath)).into(preview);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_post);

        trackScreen("UploadRingtoneActivity");

        ((TextView) findViewById(R.id.toolbar_title)).setText("ارسال رینگتون");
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
            Glide.with(this).load(getIntent().getStringExtra("cover")).into(preview);
        } else {
            // "path" from SelectRingtoneActivity (via MainActivity) or from DoneActivity
            filePath = getIntent().getStringExtra("path");
            if (filePath != null && filePath.startsWith("content://")) {
                File cacheFile = copyToCache(Uri.parse(filePath), ".mp3");
                filePath = cacheFile == null ? null : cacheFile.getAbsolutePath();
            }
            if (filePath != null) {
                String name = new File(filePath).getName();
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
                        name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null)
                        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titleInput.setText(name);
                ((TextView) findViewById(R.id.file_info)).setText(name + "  |  "
                        + NasimHelper.formatTimeMillis(Integer.parseInt(duration)) + "  |  "
                        + NasimHelper.formatFileSize(new File(filePath).length()));

                coverPath = createCover();
                if (coverPath != null)
                    Glide.with(this).load(new File(coverPath)).into(preview);

                // tap the cover to pick another one
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UploadRingtoneActivity.this, SelectImageActivity.class);
                        intent.putExtra("singleMode", true);
                        startActivityForResult(intent, 717);
                    }
                });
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
