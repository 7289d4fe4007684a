/*
 * Turns a tapped notification into an in-app event: it starts, copies the routing extras from the
 * intent that launched it into a local broadcast, and finishes at once without showing anything.
 * Receivers registered with LocalBroadcastManager under the same action string decide which screen
 * to open.
 */
package com.bridetia.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

public class NotificationHandlerActivity extends AppCompatActivity {

    private void sendNotificationBroadcast()
    {
        // The action string must match the one receivers filter on, or the broadcast reaches no
        // one.
        Intent intent = new Intent("NEW_NOTIFICATION_EVENT");

        // Always true, so receivers can tell this event apart from other senders of the same
        // action.
        intent.putExtra("fromNotification", true);
        // Missing boolean flags are forwarded as false; missing string extras below are forwarded
        // as null.
        intent.putExtra("goToChatFragment", getIntent().getBooleanExtra("goToChatFragment", false));
        intent.putExtra("goToProfileFragment", getIntent().getBooleanExtra("goToProfileFragment", false));
        intent.putExtra("gotoChatTab", getIntent().getBooleanExtra("gotoChatTab", false));
        intent.putExtra("gotoNotificationFragment", getIntent().getBooleanExtra("gotoNotificationFragment", false));
        intent.putExtra("postID", getIntent().getStringExtra("postID"));
        intent.putExtra("type", getIntent().getStringExtra("type"));
        intent.putExtra("userID", getIntent().getStringExtra("userID"));
        intent.putExtra("userDisplayName", getIntent().getStringExtra("userDisplayName"));
        intent.putExtra("userAvatar", getIntent().getStringExtra("userAvatar"));

        // Local broadcasts reach only receivers in this app's process, so some listener must
        // already be registered, otherwise the event is dropped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Finishing right after sending keeps this activity off the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including recreation after a configuration change, which would
        // send the broadcast again.
        sendNotificationBroadcast();
    }
}
