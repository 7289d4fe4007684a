/*
 * Handles incoming Firebase data messages for a logged-in user. Private messages go to the open
 * chat or to a chat notification; every other type becomes a NotificationModel that is filtered,
 * then either signalled to a visible notifications screen or saved and shown. The injection at the
 * start of each message supplies userSession, which every later step reads. Static flags on App,
 * MainActivity and ChatFragment, as they stand at delivery time, choose the path a message takes.
 * Any exception while handling, such as a missing key read with equals, is caught and printed, and
 * the message is then dropped.
 */
package com.bridetia.api.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bridetia.app.App;
import com.bridetia.db.ChatNotificationModel;
import com.bridetia.db.NotificationModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.ChatNotificationHelper;
import com.bridetia.helper.EventBroadcaster;
import com.bridetia.helper.NotificationHelper;
import com.bridetia.view.activity.MainActivity;
import com.bridetia.view.chat.ChatFragment;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    UserSession userSession;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        ((App) getApplication()).getAppComponent().inject(this);

        try {

            // Messages that arrive while logged out are dropped without being stored.
            if (!userSession.isLoggedIn()) {
                return;
            }

            Map<String, String> data = remoteMessage.getData();

            if (data.get("type").equals("private-message")) {
                handlePrivateMessage(data);

            } else {
                NotificationModel notification = new NotificationModel();
                notification.setNotificationType(data.get("type"));
                notification.setPostID(data.get("post_id"));
                notification.setUserID(data.get("user_id"));
                notification.setUserDisplayName(data.get("userDisplayName"));
                notification.setUserAvatar(data.get("userAvatar"));
                notification.setDate(data.get("date"));
                notification.setCommentText(data.get("comment_text"));

                // skip own actions and notification types the user has turned off
                if (userSession.getUserId().equals(notification.getUserID())) return;

                if (notification.getNotificationType().equals("comment") && !userSession.isNewCommentNotificationEnabled())
                    return;

                if (notification.getNotificationType().equals("like") && !userSession.isPostLikeNotificationEnabled())
                    return;

                if (notification.getNotificationType().equals("follow") && !userSession.isNewFollowerNotificationEnabled())
                    return;


                // When the notifications screen is showing, only a bare broadcast is sent so that
                // screen can refresh; nothing is saved and no tray notification is shown.
                if (App.notificationFragmentVisible) {

                    Intent intent = new Intent("IN_NOTIFICATION_FRAG_EVENT");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                } else if (userSession.isLoggedIn()) {
                    NotificationHelper.saveAndNotify(this, notification);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Private messages skip the own-user and per-type filters used for other types; only the
     * private-message setting is checked, and only when the sender's chat is not open.
     */
    private void handlePrivateMessage(Map<String, String> data) {

        if (MainActivity.isRunning) {
            EventBroadcaster.broadcastResetChatList(this);
        }

        // The open chat gets the message by local broadcast only if it is with this sender, e.g.
        // user_id "42" while ChatFragment.toUserId is "42"; any other sender falls through to the
        // notification path.
        if (ChatFragment.inChatScreen && data.get("user_id").equals(ChatFragment.toUserId)) {

            Intent intent = new Intent("IN_CHAT_EVENT");
            intent.putExtra("fromUserID", data.get("user_id"));
            intent.putExtra("toUserID", userSession.getUserId());
            intent.putExtra("message", data.get("message"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else if (userSession.isPrivateMessageNotificationEnabled()) {

            ChatNotificationModel chatNotification = new ChatNotificationModel();
            chatNotification.setMassage(data.get("message"));
            chatNotification.setUserDisplayName(data.get("userDisplayName"));
            chatNotification.setUserAvatar(data.get("userAvatar"));
            chatNotification.setUserID(data.get("user_id"));

            ChatNotificationHelper.saveAndNotify(this, chatNotification);
        }
    }
}
