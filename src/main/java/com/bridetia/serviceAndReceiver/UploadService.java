/*
 * Uploads one post per start command. onStartCommand reads a "type" extra plus path and metadata
 * extras, then hands them to one of four upload methods. Each method builds multipart bodies,
 * calls the matching ApiService endpoint with the session token, and shows a notification. Each
 * command stamps startTime and startId in shared fields, and the upload methods copy them into
 * locals before the async call. That keeps the notification id and stop id tied to that upload
 * even after another command arrives. Requests run on the io scheduler. Results come back on the
 * main thread, where the same notification is replaced with a finished state.
 */
package com.bridetia.serviceAndReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridetia.R;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.model.UploadResponse;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.NotificationHandlerActivity;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UploadService extends Service {

    /**
     * Injected at the start of each onStartCommand and used by the upload methods for the endpoint
     * calls.
     */
    ApiService apiService;

    /**
     * Supplies the token that each upload method sends as a text field. It is injected together
     * with apiService.
     */
    UserSession settings;

    /**
     * Wall-clock millis of the latest command. Cast to int, it becomes the notification id, so the
     * progress and finished notifications of one upload share an id. The cast keeps only the low
     * 32 bits, so the id can be negative.
     */
    long startTime;

    /**
     * Start id of the latest command. Each upload copies it so that its error consumer stops the
     * service with the id it was started under.
     */
    int startId;

    /**
     * Posts or replaces the notification whose id is (int) startTime. The status is the title and
     * postTitle is the text. The tap opens MainActivity when MainActivity.isRunning is false and
     * NotificationHandlerActivity when it is true, both with goToProfileFragment set to true.
     */
    private void showNotification(Context context, String postTitle, String status, long startTime, boolean onGoing, boolean isProgress) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);


        if (isProgress) {
            // The indeterminate flag is true, so the bar animates without showing a percentage,
            // whatever the max and progress values are.
            mBuilder.setProgress(100, 100, true);
        } else {
            Intent notifyIntent = new Intent();
            // Finished states dismiss themselves when tapped.
            mBuilder.setAutoCancel(true);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
            mBuilder.setContentIntent(intent);
        }

        mBuilder.setContentTitle(status);

        // Callers pass true only together with isProgress, so the in-progress notification cannot
        // be swiped away while the request runs.
        mBuilder.setOngoing(onGoing);

        mBuilder.setSmallIcon(R.drawable.ic_upload);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.web_high_res_512);
        mBuilder.setContentText(postTitle);
        mBuilder.setLargeIcon(icon);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);

        Intent intent;
        // Chosen at each call, so the tap target follows whether MainActivity was running when
        // this state was posted.
        if (!MainActivity.isRunning)
            intent = new Intent(context, MainActivity.class);
        else
            intent = new Intent(context,NotificationHandlerActivity.class);

        intent.putExtra("goToProfileFragment",true);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notifying again with the same id replaces this upload's earlier notification instead of
        // adding a second one.
        mNotificationManager.notify((int) startTime, mBuilder.build());

    }

    /**
     * Sends an image post. The file goes in the multipart part "image" under its own file name,
     * and title, tags, token, width, height, size and closeComment each go as a text/plain body.
     * The method returns as soon as the request is subscribed.
     */
    private void uploadImage(String filePath, final String title, String tags, String width, String height, String size, String closeComment) {
        // this upload's own notification and start id: the next command sets the fields anew
        final long startTime = this.startTime;
        final int startId = this.startId;
        // Shows the ongoing, indeterminate state under this upload's id before the request is
        // built.
        showNotification(this, title, "در حال ارسال...", startTime, true, true);

        // The file is not read here: the OkHttp file body streams it only when the request is
        // written.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath));

        MultipartBody.Part image = MultipartBody.Part.createFormData("image", new File(filePath).getName(), requestFile);

        MediaType mediaType = MediaType.parse("text/plain");

        RequestBody submit = RequestBody.create(mediaType, "");

        apiService.uploadPhoto(image, RequestBody.create(mediaType, title), RequestBody.create(mediaType, tags), RequestBody.create(mediaType, settings.getToken()), RequestBody.create(mediaType, width), RequestBody.create(mediaType, height), RequestBody.create(mediaType, size), submit, RequestBody.create(mediaType, closeComment))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadResponse>() {
                    @Override
                    public void accept(UploadResponse uploadResponse) throws Exception {
                        // A response with isSuccess() false becomes an exception. With
                        // subscribe(Consumer, Consumer), RxJava passes an exception thrown in the
                        // success consumer to the error consumer below, so this case gets the
                        // generic error title.
                        if (!uploadResponse.isSuccess()) {
                            throw new Exception(uploadResponse.toString());
                        }

                        showNotification(UploadService.this, title, "پست ارسال شد", startTime, false, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Keeps a failure while posting the notification or stopping from being
                        // thrown out of the error consumer. Such a failure is printed instead.
                        try {
                            // HttpException, which the Retrofit adapter raises for a non-2xx
                            // status, gets one error title. Any other throwable, including the
                            // isSuccess failure above, gets the other.
                            if (throwable instanceof HttpException) {
                                showNotification(UploadService.this, title, "خطا در اتصال!", startTime, false, false);
                            } else {
                                showNotification(UploadService.this, title, "مشکلی در ارسال به\u200c وجود اومد :(", startTime, false, false);
                            }
                            // Uses the start id copied when this upload began. If a newer command
                            // has started since, stopSelf(int) leaves the service running.
                            stopSelf(startId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as uploadImage, with the file in part "gif", coverPath in part "thumb", and the
     * same text fields. Its error consumer also logs the throwable under the uploadError tag
     * before posting the error state.
     */
    private void uploadGif(String filePath, String coverPath, final String title, String tags, String width, String height, String size, String closeComment) {
        // Copied for the same reason as in uploadImage: the callbacks below must use this
        // command's id even after later commands overwrite the fields.
        final long startTime = this.startTime;
        final int startId = this.startId;
        showNotification(this, title, "در حال ارسال...", startTime, true, true);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath));


        MultipartBody.Part gif = MultipartBody.Part.createFormData("gif", new File(filePath).getName(), requestFile);

        // The cover is a second file part, sent under the name "thumb" with its own file name.
        RequestBody requestCover = RequestBody.create(MediaType.parse("multipart/form-data"), new File(coverPath));

        MultipartBody.Part cover = MultipartBody.Part.createFormData("thumb", new File(coverPath).getName(), requestCover);

        MediaType mediaType = MediaType.parse("text/plain");

        RequestBody submit = RequestBody.create(mediaType, "");

        apiService.uploadGif(gif, cover, RequestBody.create(mediaType, title), RequestBody.create(mediaType, tags), RequestBody.create(mediaType, settings.getToken()), RequestBody.create(mediaType, width), RequestBody.create(mediaType, height), RequestBody.create(mediaType, size), submit, RequestBody.create(mediaType, closeComment))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadResponse>() {
                    @Override
                    public void accept(UploadResponse uploadResponse) throws Exception {
                        if (!uploadResponse.isSuccess()) {
                            throw new Exception(uploadResponse.toString());
                        }

                        showNotification(UploadService.this, title, "پست ارسال شد", startTime, false, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            Log.e("uploadError", throwable.toString());
                            if (throwable instanceof HttpException) {
                                showNotification(UploadService.this, title, "خطا در اتصال!", startTime, false, false);
                            } else {
                                showNotification(UploadService.this, title, "مشکلی در ارسال به\u200c وجود اومد :(", startTime, false, false);
                            }
                            stopSelf(startId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as uploadGif, with the file in part "video" and cover in "thumb". It adds a
     * duration text field between size and closeComment and sends no empty submit body. Its error
     * consumer also logs under uploadError.
     */
    private void uploadVideo(String filePath, String coverPath, final String title, String tags, String width, String height, String size, String duration, String closeComment) {
        final long startTime = this.startTime;
        final int startId = this.startId;
        showNotification(this, title, "در حال ارسال...", startTime, true, true);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath));

        MultipartBody.Part video = MultipartBody.Part.createFormData("video", new File(filePath).getName(), requestFile);

        RequestBody requestCover = RequestBody.create(MediaType.parse("multipart/form-data"), new File(coverPath));

        MultipartBody.Part cover = MultipartBody.Part.createFormData("thumb", new File(coverPath).getName(), requestCover);

        MediaType mediaType = MediaType.parse("text/plain");

        apiService.uploadVideo(video, cover, RequestBody.create(mediaType, title), RequestBody.create(mediaType, tags), RequestBody.create(mediaType, settings.getToken()), RequestBody.create(mediaType, width), RequestBody.create(mediaType, height), RequestBody.create(mediaType, size), RequestBody.create(mediaType, duration), RequestBody.create(mediaType, closeComment))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadResponse>() {
                    @Override
                    public void accept(UploadResponse uploadResponse) throws Exception {
                        // As in uploadImage, this exception is delivered to the error consumer
                        // below, which posts the generic error title and stops with this upload's
                        // start id.
                        if (!uploadResponse.isSuccess()) {
                            throw new Exception(uploadResponse.toString());
                        }

                        showNotification(UploadService.this, title, "پست ارسال شد", startTime, false, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            Log.e("uploadError", throwable.toString());
                            if (throwable instanceof HttpException) {
                                showNotification(UploadService.this, title, "خطا در اتصال!", startTime, false, false);
                            } else {
                                showNotification(UploadService.this, title, "مشکلی در ارسال به\u200c وجود اومد :(", startTime, false, false);
                            }
                            stopSelf(startId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow again, with parts "ringtone" and "thumb". Its text fields are title, tags, token,
     * size, duration and closeComment, with no width, height or submit body. Its error consumer
     * does not log.
     */
    private void uploadRingtone(String filePath, String coverPath, final String title, String tags, String size, String duration, String closeComment) {
        final long startTime = this.startTime;
        final int startId = this.startId;
        showNotification(this, title, "در حال ارسال...", startTime, true, true);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath));

        MultipartBody.Part ringtone = MultipartBody.Part.createFormData("ringtone", new File(filePath).getName(), requestFile);

        RequestBody requestCover = RequestBody.create(MediaType.parse("multipart/form-data"), new File(coverPath));

        MultipartBody.Part cover = MultipartBody.Part.createFormData("thumb", new File(coverPath).getName(), requestCover);

        MediaType mediaType = MediaType.parse("text/plain");

        apiService.uploadRingtone(ringtone, cover, RequestBody.create(mediaType, title), RequestBody.create(mediaType, tags), RequestBody.create(mediaType, settings.getToken()), RequestBody.create(mediaType, size), RequestBody.create(mediaType, duration), RequestBody.create(mediaType, closeComment))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadResponse>() {
                    @Override
                    public void accept(UploadResponse uploadResponse) throws Exception {
                        if (!uploadResponse.isSuccess()) {
                            throw new Exception(uploadResponse.toString());
                        }

                        showNotification(UploadService.this, title, "پست ارسال شد", startTime, false, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            if (throwable instanceof HttpException) {
                                showNotification(UploadService.this, title, "خطا در اتصال!", startTime, false, false);
                            } else {
                                showNotification(UploadService.this, title, "مشکلی در ارسال به\u200c وجود اومد :(", startTime, false, false);
                            }
                            stopSelf(startId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Injects dependencies, stamps startTime and startId, then dispatches on the "type" extra.
     * Each known type starts its upload and returns START_STICKY right away; the upload then
     * finishes through its own consumers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((App) this.getApplication()).getAppComponent()
                .inject(this);

        // Any exception in here is printed and the method still returns START_STICKY.
        try {
            // Set before dispatch because each upload method copies these fields in its first
            // lines.
            startTime = System.currentTimeMillis();
            this.startId = startId;
            // A null intent, as START_STICKY can deliver when the system recreates the service, or
            // a missing "type" extra throws here. Switching on a null String throws
            // NullPointerException, so either case ends in the catch below.
            switch (intent.getExtras().getString("type")) {
                case "wallpaper":
                    uploadImage(
                            intent.getStringExtra("filePath"),
                            intent.getStringExtra("title"),
                            intent.getStringExtra("tags"),
                            intent.getStringExtra("width"),
                            intent.getStringExtra("height"),
                            intent.getStringExtra("fileSize"),
                            intent.getStringExtra("close_comment"));
                    return START_STICKY;
                // The gif and video cases read the cover path from "thumbPath".
                case "gif":
                    uploadGif(
                            intent.getStringExtra("filePath"),
                            intent.getStringExtra("thumbPath"),
                            intent.getStringExtra("title"),
                            intent.getStringExtra("tags"),
                            intent.getStringExtra("width"),
                            intent.getStringExtra("height"),
                            intent.getStringExtra("fileSize"),
                            intent.getStringExtra("close_comment"));
                    return START_STICKY;
                // Unlike gif and video, a ringtone's cover path comes from the "coverPath" extra,
                // and no width or height is read.
                case "ringtone":
                    uploadRingtone(
                            intent.getStringExtra("filePath"),
                            intent.getStringExtra("coverPath"),
                            intent.getStringExtra("title"),
                            intent.getStringExtra("tags"),
                            intent.getStringExtra("fileSize"),
                            intent.getStringExtra("duration"),
                            intent.getStringExtra("close_comment"));
                    return START_STICKY;
                case "video":
                    uploadVideo(
                            intent.getStringExtra("filePath"),
                            intent.getStringExtra("thumbPath"),
                            intent.getStringExtra("title"),
                            intent.getStringExtra("tags"),
                            intent.getStringExtra("width"),
                            intent.getStringExtra("height"),
                            intent.getStringExtra("fileSize"),
                            intent.getStringExtra("duration"),
                            intent.getStringExtra("close_comment"));
                    return START_STICKY;
            }

            // Reached only when "type" matches none of the cases. The command then stops at once
            // with its own start id, and no notification is posted.
            stopSelf(startId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }
}
