/*
 * Logs one fixed Firebase Analytics event each time the send-button helper is called.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtils {
    public class Event {
        public final static String SEND_BUTTON_CLICKED = "image_send_button_clicked";
    }

    public static void logSendButtonClickedEvent(Context context) {
        // The null bundle sends the event without any parameters.
        FirebaseAnalytics.getInstance(context).logEvent(Event.SEND_BUTTON_CLICKED, null);
    }
}
