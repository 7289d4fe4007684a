/*
 * Stores activity notifications of the types follow, like, comment, reply_comment and mention in a
 * Sugar table and redraws one system notification, id 0, from the stored rows. saveAndNotify saves
 * a row and then showNotifications re-reads the table. One row gives a type-specific title with
 * the sender's avatar, and a tap carries the post, type and user ids. Several rows give a summary
 * with the total count and a body of per-type counts that opens the notification fragment. The
 * hidden-content setting swaps single-item details for fixed text, and clearAll empties the table
 * so counting restarts.
 */
package com.bridetia.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.NotificationModel;
import com.bridetia.db.UserSession;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.NotificationHandlerActivity;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class NotificationHelper {

    /****
     * Clear sugar table but show nothing
     ****/
    public static void clearAll() {
        try {
            // Any exception is printed and swallowed, so callers cannot tell whether the rows were
            // removed.
            NotificationModel.deleteAll(NotificationModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     * Read sugar table rows & decide what to show
     ****/
    private static void showNotifications(Context context) {
        // The whole table is read on each call, so the count covers everything saved since the
        // last clearAll.
        List<NotificationModel> notificationModelList = NotificationModel.listAll(NotificationModel.class);
        UserSession userSession = new UserSession(context);
        // With no rows nothing is posted and any shown notification stays.
        if (notificationModelList.size() == 0) {

        } else if (notificationModelList.size() == 1) {
            NotificationModel notificationModel = notificationModelList.get(0);
            Intent intent;
            // A stopped MainActivity is started directly; a running one is reached through
            // NotificationHandlerActivity.
            if (!MainActivity.isRunning) {
                intent = new Intent(context, MainActivity.class);
            } else {
                intent = new Intent(context, NotificationHandlerActivity.class);
            }
            // The post id, type and user id let the opened screen route by notification type.
            intent.putExtra("fromNotification", true);
            intent.putExtra("postID", notificationModel.getPostID());
            intent.putExtra("type", notificationModel.getNotificationType());
            intent.putExtra("userID", notificationModel.getUserID());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With hidden content, a fixed title and body replace all details, and the empty URL
            // makes the image loader use the bundled image.
            if (userSession.isContentHidden()) {
                showNotificationWithImage(context, "اعلان جدید", "محتوا پنهان شده‌است", "", intent);
            } else {
                String displayName = notificationModel.getUserDisplayName();
                String avatar = notificationModel.getUserAvatar();
                String commentText = notificationModel.getCommentText();
                // Each known type builds its own Persian title from the display name; follow and
                // like pass an empty body, which showNotificationWithImage leaves unset. A type
                // not listed here posts nothing.
                switch (notificationModel.getNotificationType()) {
                    case "follow":
                        showNotificationWithImage(context, displayName + " شما رو دنبال کرد", "", avatar, intent);
                        break;
                    case "like":
                        showNotificationWithImage(context, displayName + " پست شما رو پسندید", "", avatar, intent);
                        break;
                    case "comment":
                        showNotificationWithImage(context, displayName + " دیدگاهی برای شما ارسال کرد", commentText, avatar, intent);
                        break;
                    case "reply_comment":
                        showNotificationWithImage(context, displayName + " به دیدگاه شما پاسخ داد", commentText, avatar, intent);
                        break;
                    case "mention":
                        showNotificationWithImage(context, displayName + " در دیدگاهش به شما اشاره کرد", commentText, avatar, intent);
                        break;
                }
            }
        } else {
            // Persian "N new notifications" title with digits converted, so 3 becomes ۳.
            String notificationTitle =
                    (notificationModelList.size() + " اعلان جدید داری")
                            .replaceAll("0", "۰")
                            .replaceAll("1", "۱")
                            .replaceAll("2", "۲")
                            .replaceAll("3", "۳")
                            .replaceAll("4", "۴")
                            .replaceAll("5", "۵")
                            .replaceAll("6", "۶")
                            .replaceAll("7", "۷")
                            .replaceAll("8", "۸")
                            .replaceAll("9", "۹");
            // Each query loads every row of one type just to take its size; rows of any other type
            // add to the title count but to no part of the body.
            long followerCount = NotificationModel.findWithQuery(NotificationModel.class, "SELECT * FROM Notification_Model WHERE notification_Type = 'follow'").size();
            long commentCount = NotificationModel.findWithQuery(NotificationModel.class, "SELECT * FROM Notification_Model WHERE notification_Type = 'comment'").size();
            long replyCount = NotificationModel.findWithQuery(NotificationModel.class, "SELECT * FROM Notification_Model WHERE notification_Type = 'reply_comment'").size();
            long mentionCount = NotificationModel.findWithQuery(NotificationModel.class, "SELECT * FROM Notification_Model WHERE notification_Type = 'mention'").size();
            long likeCount = NotificationModel.findWithQuery(NotificationModel.class, "SELECT * FROM Notification_Model WHERE notification_Type = 'like'").size();
            String notificationContent = "";
            // Parts are added in the fixed order follow, comment, reply, mention, like, each
            // ending in a Persian comma and space except the like part.
            if (followerCount > 0) {
                notificationContent += followerCount + " دنبال‌کننده، ";
            }
            if (commentCount > 0) {
                notificationContent += commentCount + " دیدگاه، ";
            }
            if (replyCount > 0) {
                notificationContent += replyCount + " پاسخ به دیدگاه، ";
            }
            if (mentionCount > 0) {
                notificationContent += mentionCount + " اشاره به شما، ";
            }
            if (likeCount > 0) {
                notificationContent += likeCount + " پسند";
            }
            // Trim, then cut a trailing Persian comma: with 2 follows, 1 comment and no likes, the
            // trimmed text ends in a comma after the comment part, and lastIndexOf finds that one,
            // so only it is removed.
            notificationContent = notificationContent.trim();
            if (notificationContent.endsWith("،")) {
                notificationContent = notificationContent.substring(0, notificationContent.lastIndexOf("،"));
            }
            // Digits are converted after the body is built, so every count shows in Persian
            // digits.
            notificationContent = notificationContent
                    .replaceAll("0", "۰")
                    .replaceAll("1", "۱")
                    .replaceAll("2", "۲")
                    .replaceAll("3", "۳")
                    .replaceAll("4", "۴")
                    .replaceAll("5", "۵")
                    .replaceAll("6", "۶")
                    .replaceAll("7", "۷")
                    .replaceAll("8", "۸")
                    .replaceAll("9", "۹");
            // The summary carries no ids, so a tap opens only the notification fragment.
            showNotification(context, notificationTitle, notificationContent);
        }
    }

    /****
     * Add notification to sugar table and notify
     ****/
    public static void saveAndNotify(Context context, NotificationModel notificationModel) {
        notificationModel.save();
        showNotifications(context);
    }

    /****
     * Show push notification with sending title & body & go to notification fragment by sending extras
     ****/
    private static void showNotification(Context context, String title, String body) {
        Intent intent;
        if (!MainActivity.isRunning) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, NotificationHandlerActivity.class);
        }
        // Only this flag is sent; no post or user id goes with the summary.
        intent.putExtra("gotoNotificationFragment", true);
        Bitmap largeImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.web_high_res_512);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setLargeIcon(largeImage)
                        .setOngoing(false)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and overwrites
        // its extras with this one's.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 makes each call replace the previous general notification; chat notifications use
        // id 1 and show separately.
        mNotifyMgr.notify(0, mBuilder.build());
        playDefaultRingtone();
    }

    /****
     * Show push notification with sending params(title, content, profile pic) to show(go with image) & open the sent intent
     ****/
    private static void showNotificationWithImage(Context context, String title, String body, String imageURL, Intent intent) {
        Bitmap largeImage;
        try {
            // Only http or https URLs are fetched; other values, including the empty string from
            // hidden content, use the bundled image.
            if (imageURL.startsWith("http://") || imageURL.startsWith("https://")) {
                // get() blocks the calling thread until the 256 by 256 bitmap is ready or the load
                // fails.
                largeImage = Glide.with(context)
                        .load(imageURL)
                        .asBitmap()
                        .into(256, 256)
                        .get();
            } else {
                largeImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.web_high_res_512);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            largeImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.web_high_res_512);
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setLargeIcon(largeImage)
                        .setOngoing(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
        // The body is set only when non-empty, so follow and like notifications show just a title
        // line.
        if (!body.equals("")) {
            mBuilder.setContentText(body);
        }
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(0, mBuilder.build());
        playDefaultRingtone();
    }

    private static void playDefaultRingtone() {
        try {
            // Uses the static App.context; any exception while resolving or playing the sound is
            // printed and ignored, leaving the notification unaffected.
            Uri notification = RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(App.context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
