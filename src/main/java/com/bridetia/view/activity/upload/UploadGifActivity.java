/*
 * Upload screen for a gif. Unless editPost is set, onCreate reads the .gif, previews it and shows
 * its info. upload stops early when fileChosen(true) or thumbRead() returns false; otherwise it
 * makes a thumbnail, reads the image size and starts a "gif" upload carrying the thumbnail path,
 * width and height.
 */
package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.bridetia.db.UserSession;

import javax.inject.Inject;

public class UploadGifActivity extends UploadUpdateActivity {

    @Inject
    UserSession session;

    // the gif's first frame, saved as a jpg in the cache dir
    private String createThumb() {
        try {
            // Any exception here, from decoding or saving, makes the method return null instead of
            // a path.
            return saveJpg(BitmapFactory.decodeFile(filePath), "thumb_");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void upload(String title) {
        if (!fileChosen(true)) return;
        thumbPath = createThumb();
        // thumbRead() is checked right after createThumb, which may have set thumbPath to null.
        if (!thumbRead()) return;
        readImageSize();

        Intent intent = uploadIntent("gif", title);
        intent.putExtra("thumbPath", thumbPath);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        startUpload(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindForm("UploadGifActivity", "ارسال گیف", "thumbnail");
        // "path" from SelectGifActivity (via MainActivity)
        if (!editPost && readFile(".gif")) {
            showPreview(filePath);
            showFileInfo("");
        }
    }
}
