/*
 * Upload screen for a wallpaper. Unless editPost is set, onCreate reads the chosen .jpg and
 * previews it. upload checks the file with fileChosen(true), reads the image size into width and
 * height, and sends them in a "wallpaper" upload intent with no thumbnail extra.
 */
package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.os.Bundle;

import com.bridetia.db.UserSession;

import javax.inject.Inject;

public class UploadWallpaperActivity extends UploadUpdateActivity {

    @Inject
    UserSession sessionManager;

    @Override
    protected void upload(String title) {
        if (!fileChosen(true)) return;
        readImageSize();

        Intent intent = uploadIntent("wallpaper", title);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        startUpload(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindForm("UploadWallpaperActivity", "ارسال تصویرزمینه", "content");
        // "path" from the picker (MainActivity), "content" from DoneActivity
        if (!editPost && readFile(".jpg")) {
            showPreview(filePath);
            showFileInfo("");
        }
    }
}
