// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which can't be had here in a
// usable version: a Service that calls onTokenRefresh() (on a worker thread) whenever it is started, e.g. with the
// action com.google.firebase.INSTANCE_ID_EVENT.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) onTokenRefresh();
    }

    public void onTokenRefresh() {
    }
}
