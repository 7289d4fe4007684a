/*
 * Stores incoming private-chat messages in a Sugar table and redraws a single system notification,
 * id 1, from everything saved there. saveAndNotify saves a row and then showChatNotifications
 * re-reads the whole table. One stored message gives a notification with the sender's name, text
 * and avatar that opens that conversation. Two or more give one summary with the count that opens
 * the chat tab. clearAll empties the table so the count starts over, and the static
 * MainActivity.isRunning flag picks which activity a tap opens.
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
import com.bridetia.db.ChatNotificationModel;
import com.bridetia.db.UserSession;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.activity.NotificationHandlerActivity;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ChatNotificationHelper {

    /****
     * Clear sugar table but show nothing
     ****/
    public static void clearAll() {
        try {
            // Any exception from the delete is printed and swallowed, so callers get no failure
            // signal and the old rows may remain.
            ChatNotificationModel.deleteAll(ChatNotificationModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     * Read sugar table rows & decide what to show
     ****/
    private static void showChatNotifications(Context context) {
        // The full table is read on every call, so the branch below depends on how many messages
        // have built up since the last clearAll.
        List<ChatNotificationModel> chatNotificationModelList = ChatNotificationModel.listAll(ChatNotificationModel.class);
        UserSession userSession = new UserSession(context);
        // With no rows nothing is posted, and any notification already shown is left as it is.
        if (chatNotificationModelList.size() == 0) {

        } else if (chatNotificationModelList.size() == 1) {
            ChatNotificationModel chatNotificationModel = chatNotificationModelList.get(0);
            Intent intent;
            // When MainActivity is not running the tap starts it directly; otherwise the intent
            // goes to NotificationHandlerActivity.
            if (!MainActivity.isRunning) {
                intent = new Intent(context, MainActivity.class);
            } else {
                intent = new Intent(context, NotificationHandlerActivity.class);
            }
            // These extras carry the sender's id, name and avatar so the opened screen can go
            // straight to that conversation.
            intent.putExtra("goToChatFragment", true);
            intent.putExtra("userID", chatNotificationModel.getUserID());
            intent.putExtra("userDisplayName", chatNotificationModel.getUserDisplayName());
            intent.putExtra("userAvatar", chatNotificationModel.getUserAvatar());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String displayName = chatNotificationModel.getUserDisplayName();
            String avatar = chatNotificationModel.getUserAvatar();
            String massage = chatNotificationModel.getMassage();
            // With hidden content on, a fixed title and body replace the sender and text, and the
            // empty URL makes showNotificationWithImage use the bundled image.
            if (userSession.isContentHidden()) {
                showNotificationWithImage(context, "پیام خصوصی جدید", "محتوا پنهان شده‌است", "", intent);
            } else {
                showNotificationWithImage(context, displayName, massage, avatar, intent);
            }
        } else {
            // Builds a Persian "N private messages" title and swaps each ASCII digit for its
            // Persian form, so 12 becomes ۱۲; single digits have no regex meaning, so each
            // replaceAll is a plain substitution.
            String notificationTitle =
                    (chatNotificationModelList.size() + " پیام خصوصی داری")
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
            // No sender data goes with the summary, so a tap opens only the chat tab.
            showNotification(context, notificationTitle);
        }
    }

    /****
     * Add chat notification to sugar table and notify user
     ****/
    public static void saveAndNotify(Context context, ChatNotificationModel chatNotificationModel) {
        // The row has to be saved before the redraw, because showChatNotifications counts only
        // what is in the table.
        chatNotificationModel.save();
        showChatNotifications(context);
    }


    /****
     * Show push notification with sending title & go to chat tab by sending extras
     ****/
    private static void showNotification(Context context, String title) {
        Intent intent;
        if (!MainActivity.isRunning) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, NotificationHandlerActivity.class);
        }
        // The key "gotoChatTab" differs from the single-message "goToChatFragment", so the opened
        // activity tells the two cases apart by which key is present.
        intent.putExtra("gotoChatTab", true);
        // The summary has no single sender, so the app's bundled image is the large icon.
        Bitmap largeImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.web_high_res_512);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setLargeIcon(largeImage)
                        .setOngoing(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras, so the newest notification's extras win.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 makes each call replace the previous chat notification instead of adding another;
        // NotificationHelper posts under id 0, so both kinds can show at once.
        mNotifyMgr.notify(1, mBuilder.build());
        playDefaultRingtone();
    }

    /****
     * Show push notification with sending params(title, content, profile pic) to show(go with image) & open the sent intent
     ****/
    private static void showNotificationWithImage(Context context, String title, String body, String imageURL, Intent intent) {
        Bitmap largeImage;
        try {
            // Only http or https URLs are fetched; anything else, including the empty string from
            // the hidden-content case, uses the bundled image.
            if (imageURL.startsWith("http://") || imageURL.startsWith("https://")) {
                // get() blocks the calling thread until Glide has a 256 by 256 bitmap or the load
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
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(1, mBuilder.build());
        playDefaultRingtone();
    }

    private static void playDefaultRingtone() {
        try {
            // Uses the static App.context, not the caller's context; any error while resolving or
            // playing the sound is printed and ignored.
            Uri notification = RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(App.context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
