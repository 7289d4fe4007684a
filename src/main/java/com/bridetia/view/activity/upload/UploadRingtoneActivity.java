/*
 * Upload screen for an .mp3 ringtone. onCreate reads the file, fills the title and info from its
 * metadata, and makes a cover from the embedded picture or a random palette colour. Tapping the
 * cover opens SelectImageActivity with request code 717, and onActivityResult replaces coverPath
 * with the picked image. upload passes whether a cover exists to fileChosen, stops if that returns
 * false, and otherwise sends the cover path and duration.
 */
package com.bridetia.view.activity.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;

import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.selection.SelectImageActivity;

import java.io.File;
import java.util.Random;

import javax.inject.Inject;

public class UploadRingtoneActivity extends UploadUpdateActivity {

    @Inject
    UserSession userStore;

    String coverPath;

    // the embedded album art, else a plain coloured square, saved as a jpg in the cache dir
    private String createCover() {
        Bitmap cover = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            // getEmbeddedPicture gives null when the file has no art, and any failure in reading
            // or decoding leaves cover null, so the fallback below runs.
            byte[] picture = retriever.getEmbeddedPicture();
            retriever.release();
            if (picture != null)
                cover = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cover == null) {
            cover = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            // Picks a random row of NasimHelper.colorPalettes and uses its entry at index 4 as the
            // fill; this sits outside any try, so every row needs at least five colours or it
            // throws.
            cover.eraseColor(Color.parseColor(NasimHelper.colorPalettes[new Random().nextInt(NasimHelper.colorPalettes.length)][4]));
        }
        try {
            return saveJpg(cover, "cover_");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void upload(String title) {
        if (!fileChosen(coverPath != null)) return;

        Intent intent = uploadIntent("ringtone", title);
        intent.putExtra("coverPath", coverPath);
        intent.putExtra("duration", duration);
        startUpload(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick that is cancelled or returns no path leaves coverPath as it was.
        if (requestCode == 717 && resultCode == RESULT_OK && data.getStringExtra("path") != null) {
            coverPath = data.getStringExtra("path");
            showPreview(coverPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindForm("UploadRingtoneActivity", "ارسال رینگتون", "cover");
        // "path" from SelectRingtoneActivity (via MainActivity) or from DoneActivity
        if (!editPost && readFile(".mp3")) {
            String name = new File(filePath).getName();
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                // The metadata title replaces the file name only when present; extractMetadata is
                // called twice per key, once to test and once to read.
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
                    name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null)
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            titleInput.setText(name);
            // Integer.parseInt(duration) runs outside the try, so duration must hold a number
            // here, either from the metadata or the field's earlier value.
            showFileInfo(name + "  |  " + NasimHelper.formatTimeMillis(Integer.parseInt(duration)) + "  |  ");

            coverPath = createCover();
            if (coverPath != null)
                showPreview(coverPath);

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
}
