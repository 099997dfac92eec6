/*
 * Receives Firebase Cloud Messaging messages and turns any notification payload into a local
 * notification with the same title and body. Tapping that notification opens the app's launch
 * activity. The channel is created on first use and reused afterwards. Every post uses the same
 * fixed ID, so a new message replaces the previous notification instead of adding another.
 * Messages without a notification part are only logged.
 */
package jp.co.elsadex.ocneo_wifi.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.elsadex.ocneo_wifi.R;

public class FirebaseMsgService extends FirebaseMessagingService {

    private static final String LOG_TAG = FirebaseMsgService.class.getSimpleName();
    /**
     * Used both as the notification ID and as the PendingIntent request code, so each post
     * overwrites the last one.
     */
    private static final int NOTIFICATION_PUSH = 1;
    private static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "DEFAULT_NOTIFICATION_CHANNEL_ID";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "Message Notification onMessageReceived");

        // notification not null
        if (remoteMessage.getNotification() != null) {
            Log.d(LOG_TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(LOG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            String title = remoteMessage.getNotification().getTitle();
            String contentText = remoteMessage.getNotification().getBody();
            sentNotification(title, contentText);
        }
    }

    private void createNotificationChannel(String channelID) {
        // Get an instance of the Notification manager
        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        // Create the notification channel if it does not exist yet
        if (notificationManager.getNotificationChannel(channelID) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void sentNotification(String title, String body) {
        createNotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), DEFAULT_NOTIFICATION_CHANNEL_ID);
        // This is the package's own launch intent, so a tap opens the app's main entry screen.
        Intent notificationInt = getPackageManager().getLaunchIntentForPackage(getPackageName());
        int flags = PendingIntent.FLAG_MUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_PUSH, notificationInt, flags);
        builder.setContentIntent(pendingIntent);
        // The title also serves as the ticker text, and auto-cancel removes the notification once
        // it is tapped.
        builder.setTicker(title)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_fcm)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting again with the same ID replaces any notification from an earlier message.
        notificationManager.notify(NOTIFICATION_PUSH, builder.build());
    }
}
