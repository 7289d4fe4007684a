/*
 * Sends app-wide events through LocalBroadcastManager so screens that have registered for action
 * strings such as "LIKE_EVENT" or "FOLLOW_EVENT" can update without holding references to one
 * another. Most methods only pack ids and values into extras under fixed keys, which receivers
 * must read exactly as written. broadcastLikeEvent also sends the like or unlike request, counts
 * likes in the shared App.likeCounter to show one prompt dialog, and raises the static
 * PostAdapter.dataSaver flag for 200 ms around its broadcast.
 */
package com.bridetia.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.bridetia.api.actions.ApiService;
import com.bridetia.api.actions.PostActions;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.view.adapter.PostAdapter;

public class EventBroadcaster {

    /****
     * Broadcast favorite event via local broadcast manager
     ****/
    public static void broadcastFavoriteEvent(Activity context) {
        // This event has no extras; only the action name is sent.
        Intent favoriteIntent = new Intent("FAVORITE_EVENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(favoriteIntent);
    }

    /****
     * Call PostActions.likePost/PostActions.unlikePost and broadcast like event with post id
     ****/
    public static void broadcastLikeEvent( Activity context,  ApiService apiService,  UserSession userSession,  String postID, boolean isLiked) {
        // on the tenth like, prompt the user with one dialog
        if (App.likeCounter == 9) {
            // The check runs before the increment below. The dialog is chosen by the first unmet
            // condition in the order login, complete profile, verification, and none is shown if
            // all three hold.
            if (!userSession.isLoggedIn()) {
                NasimHelper.showFeedbackDialog(context, userSession);
            } else if (!userSession.isProfileComplete()) {
                NasimHelper.showJoinChannelDialog(context, apiService, userSession);
            } else if (!userSession.isVerified()) {
                NasimHelper.showInviteDialog(context, userSession);
            }
        }
        // The counter goes up on every call, like or unlike, and is not reset here, so the prompt
        // shows only when it passes 9.
        App.likeCounter++;
        // The broadcast below is sent however the request turns out, since this method neither
        // reads nor checks its result.
        if (isLiked) {
            PostActions.likePost(apiService, userSession.getToken(), postID);
        } else {
            PostActions.unlikePost(apiService, userSession.getToken(), postID);
        }
        // dataSaver is raised before the broadcast and lowered 200 ms later, so PostAdapter code
        // reading it while handling this like sees it set.
        PostAdapter.dataSaver = true;
        Intent likeIntent = new Intent("LIKE_EVENT");
        likeIntent.putExtra("isLiked", isLiked);
        likeIntent.putExtra("postID", postID);
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(likeIntent);
        // new Handler() binds to the calling thread's Looper, so the caller needs one, usually the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PostAdapter.dataSaver = false;
            }
        }, 200);

    }

    /****
     * Broadcast post id to delete related post
     ****/
    public static void broadcastDeleteEvent( Activity context,  String postID) {
        Intent deleteIntent = new Intent("DELETE_EVENT");
        deleteIntent.putExtra("postID", postID);
        LocalBroadcastManager.getInstance(context).sendBroadcast(deleteIntent);
    }

    /****
     * Broadcast post id to update related post
     ****/
    public static void broadcastUpdatePostEvent( Activity context,  String postID,  String title,  String closeComment) {
        Intent updateIntent = new Intent("UPDATE_POST_EVENT");
        updateIntent.putExtra("postID", postID);
        updateIntent.putExtra("title", title);
        // The value is stored under "commentClose", not the parameter's name, and receivers must
        // use that key.
        updateIntent.putExtra("commentClose", closeComment);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }

    /****
     * Broadcast post id to update action counters of related post
     ****/
    public static void broadcastCountEvent( Activity context,  String postID,  String viewCount,  String commentCount,  String likeCount) {
        Intent countIntent = new Intent("COUNT_EVENT");
        countIntent.putExtra("postID", postID);
        countIntent.putExtra("viewCount", viewCount);
        countIntent.putExtra("commentCount", commentCount);
        // All three counts travel as Strings, exactly as the caller passed them.
        countIntent.putExtra("likeCount", likeCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(countIntent);
    }

    /****
     * Broadcast Follow Event with sending following state and user id
     ****/
    public static void broadcastFollowEvent( Activity context,  boolean isFollowing,  String userId) {
        Intent followingIntent = new Intent("FOLLOW_EVENT");
        // The state is stored under "isFollowed", the key receivers must read.
        followingIntent.putExtra("isFollowed", isFollowing);
        followingIntent.putExtra("userId", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(followingIntent);
    }

    /****
     * Broadcast to reload all threads
     ****/
    public static void broadcastResetChatList( Context context) {
        Intent resetChatListIntent = new Intent("RESET_CHAT_LIST_EVENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(resetChatListIntent);
    }

    /****
     * Broadcast to update thread with text and user id
     ****/
    public static void broadcastUpdateChatList( Context context,  String userId,  String message) {
        Intent updateChatListIntent = new Intent("UPDATE_CHAT_LIST_EVENT");
        updateChatListIntent.putExtra("userID", userId);
        // The message text is stored under the key "massage", which receivers must use exactly.
        updateChatListIntent.putExtra("massage", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateChatListIntent);
    }

    /****
     * Broadcast comment id to delete comment
     ****/
    public static void broadcastDeleteComment( Activity context,  String commentID) {
        Intent deleteCommentIntent = new Intent("DELETE_COMMENT_EVENT");
        deleteCommentIntent.putExtra("commentID", commentID);
        LocalBroadcastManager.getInstance(context).sendBroadcast(deleteCommentIntent);
    }

    /****
     * Broadcast blocking state with user id
     ****/
    public static void broadcastBlockEvent( Activity context,  boolean isBlocking, String userId) {
        Intent blockingIntent = new Intent("BLOCK_EVENT");
        // The state is stored under "isBlocked", the key receivers must read.
        blockingIntent.putExtra("isBlocked", isBlocking);
        blockingIntent.putExtra("userId", userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(blockingIntent);
    }
}
