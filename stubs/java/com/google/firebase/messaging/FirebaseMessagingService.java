// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging), which can't be had here in
// a usable version: a Service that turns each Intent it is started with (action com.google.firebase.MESSAGING_EVENT;
// the extras are the message data) into onMessageReceived(RemoteMessage), one at a time on a worker thread.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
