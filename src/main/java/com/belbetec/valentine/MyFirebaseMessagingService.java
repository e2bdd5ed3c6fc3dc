package com.belbetec.valentine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.skyphotoeditor.valentinedayphotoframes.R;

/**
 * Turns every incoming push message into a local notification that opens the splash screen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Uses only the notification body text. A message without a notification payload shows
        // nothing.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, Splash.class);
        int immutableFlag = 0;
        // FLAG_ACTIVITY_CLEAR_TOP goes on the intent and FLAG_IMMUTABLE on the
        // PendingIntent. FLAG_IMMUTABLE is added from API 23, where that flag exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            immutableFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | immutableFlag);
        // TYPE_NOTIFICATION is the default notification sound.
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder defaultBuilder = new NotificationCompat.Builder(this, "1")
                                                            .setSmallIcon(R.drawable.notificationicon)
                                                            .setContentTitle(getResources().getString(R.string.app_name))
                                                            .setContentText(messageBody)
                                                            .setAutoCancel(true)
                                                            .setSound(defaultUri)
                                                            .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification. On API 26 and
        // later it appears on channel "1", which the Application creates.
        notificationManager.notify(0, defaultBuilder.build());
    }
}
