/*
 * Checks that FirebaseMsgService.onMessageReceived posts a notification only for a message with a
 * notification part, and that the notification opens DispatchActivity. RemoteMessage decides this
 * at construction from the bundle's gcm.notification.title and gcm.notification.body keys.
 */
package jp.co.elsadex.ocneo_wifi.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.elsadex.ocneo_wifi.activity.DispatchActivity;

/** Push message. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMsgServiceTest {

    @Test
    public void notificationPayloadPostsNotificationThatOpensTheApp() {
        FirebaseMsgService service = Robolectric.setupService(FirebaseMsgService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("campaign", "x");
        // This bundle has only a data key, so getNotification is null and nothing may be posted.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).size());

        // The same bundle is reused; adding the title and body gives the next RemoteMessage a
        // notification part.
        data.putString("gcm.notification.title", "New frames");
        data.putString("gcm.notification.body", "Print with the new frames today");
        service.onMessageReceived(new RemoteMessage(data));
        // The data-only message posted nothing, so the first posted notification is this one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New frames", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Print with the new frames today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content PendingIntent's saved Intent names the activity that a tap starts.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DispatchActivity.class.getName(), open.getComponent().getClassName());
    }
}
