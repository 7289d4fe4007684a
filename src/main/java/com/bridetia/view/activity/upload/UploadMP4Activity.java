/*
 * Upload screen for an .mp4. Unless editPost is set, onCreate reads the file, builds its thumbnail
 * once with createVideoThumb and previews it if one was made. upload then sends the inherited
 * thumbPath, width and height.
 */
package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.os.Bundle;

import com.bridetia.db.UserSession;

import javax.inject.Inject;

public class UploadMP4Activity extends UploadUpdateActivity {

    @Inject
    UserSession session;

    @Override
    protected void upload(String title) {
        // The thumbnail is not rebuilt here but comes from onCreate, so if that step gave null,
        // thumbRead() is the gate that stops the upload.
        if (!fileChosen(true) || !thumbRead()) return;

        // an mp4 gif is uploaded as a gif post
        Intent intent = uploadIntent("gif", title);
        intent.putExtra("thumbPath", thumbPath);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        startUpload(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindForm("UploadMP4Activity", "ارسال گیف", "thumbnail");
        // "path" of an .mp4 from SelectGifActivity (via MainActivity)
        if (!editPost && readFile(".mp4")) {
            thumbPath = createVideoThumb();
            if (thumbPath != null)
                showPreview(thumbPath);
            showFileInfo("");
        }
    }
}
