/*
 * Sends a chosen video through the shared upload flow. Unless an existing post is being edited,
 * onCreate reads the picked ".mp4" file, makes a thumbnail, shows it and shows the formatted
 * duration. upload then puts the title, thumbnail path, width, height and duration into an intent
 * and passes it to startUpload.
 */
package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.os.Bundle;

import com.bridetia.api.actions.ApiService;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;

import javax.inject.Inject;

public class UploadVideoActivity extends UploadUpdateActivity {

    @Inject
    UserSession sessionManager;

    @Inject
    ApiService uploadApi;

    @Override
    protected void upload(String title) {
        // Returns quietly when no file was chosen or the thumbnail cannot be read, so no upload
        // intent is built without both.
        if (!fileChosen(true) || !thumbRead()) return;

        Intent intent = uploadIntent("video", title);
        intent.putExtra("thumbPath", thumbPath);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("duration", duration);
        startUpload(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindForm("UploadVideoActivity", "ارسال ویدیو", "thumbnail");
        // "path" from SelectVideoActivity (via MainActivity)
        if (!editPost && readFile(".mp4")) {
            thumbPath = createVideoThumb();
            // A null thumbnail path only skips the preview; the file info below is still shown.
            if (thumbPath != null)
                showPreview(thumbPath);
            // duration is held as a string, so it is parsed here; a non-numeric value would make
            // Integer.parseInt throw NumberFormatException.
            showFileInfo(NasimHelper.formatTimeMillis(Integer.parseInt(duration)) + "  |  ");
        }
    }
}
