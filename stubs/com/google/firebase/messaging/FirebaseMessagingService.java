/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService. The served SDK
 * can't start here (it needs the Gradle plugin's manifest merge, Play services and Google's
 * servers), so this is a plain Service: the messaging host (a test, or the start example) delivers
 * messages and tokens by calling onMessageReceived and onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null here, where Firebase's service returns its own binder from a final
        // onBind.
        return null;
    }
}
