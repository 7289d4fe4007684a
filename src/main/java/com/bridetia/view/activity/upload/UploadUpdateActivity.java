/*
 * Shared base for the upload screens. onCreate injects apiService and userSession; a screen then
 * calls bindForm to wire the activity_upload_post form and readFile to resolve the file, and fills
 * filePath, thumbPath, width, height and duration through the helpers. The send button runs
 * send(), which checks the title and sets closeComment, then either posts an edit of an existing
 * post through sendUpdate or calls upload(). upload() is empty here and is the hook for the
 * screen's own upload; uploadIntent and startUpload build and start an UploadService request. The
 * helpers read filePath, so readFile must run before showFileInfo, createVideoThumb, readImageSize
 * or uploadIntent.
 */
package com.bridetia.view.activity.upload;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridetia.R;

import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NasimHelper;
import com.bridetia.serviceAndReceiver.UploadService;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.customView.AppEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.inject.Inject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UploadUpdateActivity extends BaseActivity {
    @Inject
    ApiService apiService;
    @Inject
    UserSession userSession;
    View progressView;

    boolean finished = false;
    /**
     * Sent as "1" or "0". send() overwrites it from the switch before either path, so this default
     * matters only if sendUpdate or uploadIntent run without send().
     */
    String closeComment = "0";
    /**
     * Set only in edit mode, from the "postID" extra; sendUpdate both sends it and broadcasts it.
     */
    String itemId;
    SwitchCompat switchCompat;

    // the upload form of the upload screens (activity_upload_post) and what they send
    protected AppEditText titleInput;
    protected AppEditText tagsInput;
    protected ImageView preview;
    protected boolean editPost;
    protected String emptyTitleText = "یه عنوان برای پست بنویس";
    protected String filePath;
    protected String thumbPath;
    /**
     * Kept as strings; they stay "0" until readImageSize or createVideoThumb fill them.
     */
    protected String width = "0";
    protected String height = "0";
    protected String duration = "0";

    /**
     * Copies the Uri's content to a new file whose path is the cache dir path, then the current
     * time in milliseconds, then postfix, and returns that file. If opening, reading or writing
     * throws, the error is logged and the method returns null.
     */
    protected File copyToCache(Uri sourceUri, String postfix) {
        File cacheFile = null;
        int len;
        byte[] buf = new byte[1024];
        try {
            String path = new File(getCacheDir().getAbsolutePath() + System.currentTimeMillis() + postfix).getAbsolutePath();
            InputStream fileInputStream = getContentResolver().openInputStream(sourceUri);
            OutputStream fileOutputStream = new FileOutputStream(path);
            // read() returns -1 at the end, which ends the loop. Only the len bytes actually read
            // are written; for example, a 2500-byte file is written as 1024, 1024 and 452 bytes.
            while ((len = fileInputStream.read(buf)) > 0)
                fileOutputStream.write(Arrays.copyOfRange(buf, 0, Math.max(0, len)));
            fileInputStream.close();
            fileOutputStream.close();
            cacheFile = new File(path);
        } catch (Exception e) {
            Log.e("Something went wrong.", e.toString());
        }
        return cacheFile;
    }

    /**
     * Sends the new text, the post id and closeComment on an io thread and handles the reply on
     * the main thread. A progress dialog stays up until either the result or the error arrives.
     */
    protected void sendUpdate(String postBody) {
        final Dialog dialog = NasimHelper.showProgressDialog(this, "در حال بروزرسانی...");
        dialog.show();
        apiService.editPost(
                userSession.getToken(),
                itemId,
                postBody,
                closeComment
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(blockResults -> {
                            dialog.dismiss();
                            // Any status other than "update" in the first result is thrown, so the
                            // error consumer below dismisses the dialog and shows the failure
                            // toast. An empty result list also ends up there, through get(0).
                            if (!blockResults.get(0).getStatus().equals("update")) {
                                throw new Exception("e");
                            }
                            // The update is broadcast and the activity closes only after a
                            // successful reply.
                            EventBroadcaster.broadcastUpdatePostEvent(UploadUpdateActivity.this, itemId, postBody, closeComment);
                            finish();
                        }
                        , (Consumer<Throwable>) throwable -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        NasimHelper.showToast(UploadUpdateActivity.this, "مشکلی در ارسال اطلاعات بوجود اومد!");
                    }
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, then the app component fills apiService and userSession. Both must be
        // set before send() can reach sendUpdate.
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getAppComponent().inject(this);
    }

    // binds the upload form; editing a post fills it from the post's extras (its picture from editPreviewExtra)
    protected void bindForm(String screen, String toolbarTitle, String editPreviewExtra) {
        // screen goes to trackScreen and toolbarTitle to the toolbar. The view lookups below need
        // this layout to be set first.
        setContentView(R.layout.activity_upload_post);

        trackScreen(screen);

        ((TextView) findViewById(R.id.toolbar_title)).setText(toolbarTitle);
        titleInput = (AppEditText) findViewById(R.id.edit_title);
        tagsInput = (AppEditText) findViewById(R.id.edit_tags);
        switchCompat = (SwitchCompat) findViewById(R.id.switch_close_comment);
        preview = (ImageView) findViewById(R.id.preview);

        editPost = getIntent().getBooleanExtra("editPost", false);
        // Edit mode replaces the toolbar title, loads the post's id, title and comment setting
        // from the Intent, and hides the tags field, since sendUpdate sends no tags. A null
        // editPreviewExtra leaves the preview empty.
        if (editPost) {
            ((TextView) findViewById(R.id.toolbar_title)).setText("ویرایش پست");
            itemId = getIntent().getStringExtra("postID");
            titleInput.setText(getIntent().getStringExtra("title"));
            // Only the exact string "1" turns the switch on; null or any other value leaves it
            // off.
            switchCompat.setChecked("1".equals(getIntent().getStringExtra("closeComment")));
            tagsInput.setVisibility(View.GONE);
            if (editPreviewExtra != null)
                Glide.with(this).load(getIntent().getStringExtra(editPreviewExtra)).into(preview);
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

    // the file to upload: "path" from the pickers (via MainActivity), "content" from DoneActivity; a content:// Uri
    // is copied to the cache dir. False when there is none.
    protected boolean readFile(String postfix) {
        filePath = getIntent().getStringExtra("path");
        if (filePath == null)
            filePath = getIntent().getStringExtra("content");
        // A plain path is kept as it is, even if the file is missing; fileChosen checks that
        // later. If the copy fails, filePath becomes null and readFile returns false.
        if (filePath != null && filePath.startsWith("content://")) {
            File cacheFile = copyToCache(Uri.parse(filePath), postfix);
            filePath = cacheFile == null ? null : cacheFile.getAbsolutePath();
        }
        return filePath != null;
    }

    protected void showPreview(String path) {
        Glide.with(this).load(new File(path)).into(preview);
    }

    /**
     * File.length() is 0 for a missing file, so in that case the size passed to formatFileSize is
     * 0.
     */
    protected void showFileInfo(String prefix) {
        ((TextView) findViewById(R.id.file_info)).setText(prefix + NasimHelper.formatFileSize(new File(filePath).length()));
    }

    protected String saveJpg(Bitmap bitmap, String prefix) throws Exception {
        // The name is prefix, then the current time in milliseconds, then ".jpg". The bitmap is
        // written at JPEG quality 90, and any IO error is thrown to the caller.
        File file = new File(getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    // a frame of the video saved as a jpg in the cache dir (null when unreadable); its size is the video's size
    protected String createVideoThumb() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            // getFrameAtTime() with no time picks a representative frame. If it returns null,
            // getWidth throws and the catch returns null.
            Bitmap frame = retriever.getFrameAtTime();
            // duration stays "0" when the video has no duration entry; otherwise it holds the
            // retriever's value in milliseconds.
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null)
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // width and height are set before saveJpg, so they keep the frame's size even if
            // saving fails.
            width = String.valueOf(frame.getWidth());
            height = String.valueOf(frame.getHeight());
            return saveJpg(frame, "thumb_");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void readImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no bitmap is allocated. If the file can't be decoded,
        // outWidth and outHeight are -1, and those values go into width and height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        width = String.valueOf(options.outWidth);
        height = String.valueOf(options.outHeight);
    }

    // the checks before sending: a title; editing a post sends the update; else the screen's own upload
    void send() {
        // Because of trim(), a title of only spaces counts as empty and gets the toast.
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            NasimHelper.showToast(this, emptyTitleText);
            return;
        }
        closeComment = switchCompat.isChecked() ? "1" : "0";
        if (editPost) {
            // In edit mode the title becomes the body sent to editPost.
            sendUpdate(title);
            return;
        }
        upload(title);
    }

    /**
     * Empty hook. send() calls it with the trimmed title once the checks pass and the post is new;
     * a screen overrides it to start its upload.
     */
    protected void upload(String title) {
    }

    // false, after saying so, when the file (or another one the screen needs) is missing
    protected boolean fileChosen(boolean others) {
        // others carries the caller's own condition. For example, fileChosen(true) checks only
        // filePath, while fileChosen(false) always shows the toast and returns false.
        if (filePath == null || !new File(filePath).exists() || !others) {
            NasimHelper.showToast(this, "فایلی انتخاب نشده!");
            return false;
        }
        return true;
    }

    // false, after saying so, when no thumb could be made of the file
    protected boolean thumbRead() {
        if (thumbPath == null) {
            NasimHelper.showToast(this, "این فایل قابل خواندن نیست!");
            return false;
        }
        return true;
    }

    // the UploadService Intent with what every upload has; the screen adds its own extras
    protected Intent uploadIntent(String type, String title) {
        // filePath must be non-null here, because new File(null) throws; call this only after
        // fileChosen has passed.
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("type", type);
        intent.putExtra("filePath", filePath);
        intent.putExtra("title", title);
        intent.putExtra("tags", tagsInput.getText().toString().trim());
        // The size is sent as a string of the byte count, e.g. "2500" for a 2500-byte file.
        intent.putExtra("fileSize", String.valueOf(new File(filePath).length()));
        intent.putExtra("close_comment", closeComment);
        return intent;
    }

    protected void startUpload(Intent intent) {
        // The service does the sending, so the activity can finish right after starting it.
        startService(intent);

        NasimHelper.showToast(this, "در حال ارسال...");
        finish();
    }
}
