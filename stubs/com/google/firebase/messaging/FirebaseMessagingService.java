// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry
// here): a plain Service. No push channel exists, so a test calls onMessageReceived as the
// service would on a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
