// Stand-in for Firebase's RemoteMessage (com.google.firebase:firebase-messaging), which can't be had here in a usable
// version: a delivered data message, made from the extras of the Intent that started FirebaseMessagingService.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                data.put(key, extras.getString(key));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
