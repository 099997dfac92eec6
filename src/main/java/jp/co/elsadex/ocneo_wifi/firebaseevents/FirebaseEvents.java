/*
 * Static helpers that each log one analytics event: they get the FirebaseAnalytics instance for
 * the context, fill a Bundle and log it under a fixed event name. Enum arguments are sent by
 * constant name through String.valueOf. A null enum becomes the text "null", except where a null
 * check sends an empty string instead. transmissionUpload also starts a background thread that
 * reports the image sizes collected in the shared FirebaseUtil.image_size_list and then empties
 * that list.
 */
package jp.co.elsadex.ocneo_wifi.firebaseevents;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.elsadex.ocneo_wifi.utility.FirebaseUtil;

public class FirebaseEvents {

    public static void tapButton(
            Context context, FirebaseEventsConstants.DialogTitle dialogTitle, FirebaseEventsConstants.ButtonId buttonId, FirebaseEventsConstants.FirebaseScreen screenName
    ) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        // The explicit branch sends "" for a missing title, where String.valueOf would send
        // "null".
        if (dialogTitle != null) {
            params.putString("dialog_title", String.valueOf(dialogTitle));
        } else {
            params.putString("dialog_title", "");
        }
        // buttonId has no null check, so a null button is reported as "null".
        params.putString("button_id", String.valueOf(buttonId));
        if (screenName != null) {
            params.putString("screen_name", String.valueOf(screenName));
        } else {
            params.putString("screen_name", "");
        }
        firebaseAnalytics.logEvent("tap_button", params);
    }

    public static void transmissionUpload(
            Context context,
            FirebaseEventsConstants.TransmissionResult transmissionResult,
            FirebaseEventsConstants.FlightMode flightMode,
            String ab_action,
            String errorCode,
            int numberOfImages,
            String digit_serial_number,
            long uploadspeed
    ) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle params = new Bundle();
        // transmissionResult and flightMode are not null-checked; a null value is sent as "null".
        params.putString("transmission_result", String.valueOf(transmissionResult));
        params.putString("flight_mode", String.valueOf(flightMode));
        params.putString("ab_action", ab_action);
        if (errorCode != null) {
            params.putString("error_code", errorCode);
        } else {
            params.putString("error_code", "");
        }
        params.putInt("number_of_images", numberOfImages);
        params.putString("digit_serial_number", digit_serial_number);
        params.putLong("uploadspeed", uploadspeed);

        firebaseAnalytics.logEvent("transmission_upload", params);
        // The per-image report runs on its own thread because it pauses between batches, so the
        // caller is not held up by the sleeps.
        new Thread() {
            @Override
            public void run() {
                transmissionUploadFile(context);
            }
        }.start();
    }

    public static void totalImagesSmartphone(
            Context context, int total_in_smartphone, int in_cameraroll, int in_myalbum, int in_favorites, int in_screenshot
    ) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putInt("total_in_smartphone", total_in_smartphone);
        params.putInt("in_cameraroll", in_cameraroll);
        params.putInt("in_myalbum", in_myalbum);
        params.putInt("in_favorites", in_favorites);
        params.putInt("in_screenshot", in_screenshot);

        firebaseAnalytics.logEvent("total_images_smartphone", params);
    }

    public static void notificationLink(Context context, String url) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("url", url);

        firebaseAnalytics.logEvent("notification_link", params);
    }

    public static void screenView(Context context, FirebaseEventsConstants.FirebaseScreen screenName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("screen_name", String.valueOf(screenName));

        firebaseAnalytics.logEvent("screen_view", params);
    }

    /**
     * Splits the collected sizes into events of at most 25 parameters. For 60 entries, it logs
     * transmission_upload_file_1 with image_size_1 to image_size_25, then _2 with 1 to 25, then _3
     * with 1 to 10. An empty list logs nothing and only clears.
     */
    public static void transmissionUploadFile(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        int count = 1;
        int event_num = 1;
        // The list length is read once, before the loop, and the loop runs from 1 to that count.
        int size_list_num = FirebaseUtil.image_size_list.size();
        // image sizes are sent in events of 25 parameters each
        for (int i = 1; i <= size_list_num; ++i) {
            String count_img = String.valueOf(count);
            String count_event = String.valueOf(event_num);
            String head_img_size = "image_size";
            String img_size_name = head_img_size + "_" + count_img;

            params.putString(img_size_name, FirebaseUtil.image_size_list.get(i - 1));
            count++;
            // Every 25th entry ends a batch: the event is logged, the numbering restarts at
            // image_size_1, and the event suffix moves up by one.
            if (i % 25 == 0) {
                firebaseAnalytics.logEvent("transmission_upload_file" + "_" + count_event, params);
                try {
                    // A 100 ms pause separates consecutive batch events.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The Bundle is reused, so it is emptied here so that the next event carries only
                // its own keys.
                params.clear();
                event_num++;
                count = 1;
            } else if (i == size_list_num) {
                firebaseAnalytics.logEvent("transmission_upload_file" + "_" + count_event, params);
            }
        }
        // Clearing the list here means each upload report starts empty.
        FirebaseUtil.image_size_list.clear();
    }
}
