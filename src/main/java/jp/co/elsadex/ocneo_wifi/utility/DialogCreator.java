/*
 * Turns message codes into localized strings and shows them in a modal alert with one OK button,
 * logging the OK tap as a Firebase event. createMessageDialog calls getMessage for the text and
 * attaches a click listener that carries the caller's dialog title, button and screen identifiers.
 * It then creates and shows the dialog, keeping it in the alertDialog field.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.elsadex.iah.ErrorCodeIConstants;
import jp.co.elsadex.iah.common.util.DialogCreatorBase;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants;

public class DialogCreator extends DialogCreatorBase {

    /**
     * Holds the most recently shown dialog; each createMessageDialog call overwrites it.
     */
    AlertDialog alertDialog;

    public DialogCreator() {
    }

    @Override
    public String getMessage(Context context, int Msg_Id) {
        switch (Msg_Id) {
            case 0:
                /*--- Notice 通知 ---*/
                return context.getResources().getString(R.string.msg_success_upload);

            case ErrorCodeIConstants.ERROR_NETWORK_DISCONNECTED:
                /*--- Message ---*/
                return context.getResources().getString(R.string.msg_error_networkdisconnected);
            case ErrorCodeIConstants.ERROR_INVALID_HTTP_STATUS:
                return context.getResources().getString(R.string.msg_error_server_connection);
            case ErrorCodeIConstants.ERROR_SERVER_NOT_RESPONDED:
                return context.getResources().getString(R.string.msg_error_server_not_responded);
            case ErrorCodeIConstants.WARN_OVER_SELECT:
                return context.getResources().getString(R.string.msg_warn_over_select);
            case ErrorCodeIConstants.WARN_RUNTIME_PERMISSION:
                return context.getResources().getString(R.string.msg_runtime_permission);
            case ErrorCodeIConstants.WARN_OVER_SELECT_WITH_LOW_PIXEL:
                return context.getResources().getString(R.string.msg_warn_over_select_with_low_pixel);
            case ErrorCodeIConstants.WARN_HAVE_LOW_PIXEL:
                return context.getResources().getString(R.string.msg_warn_have_low_pixel);
            case ErrorCodeIConstants.WARN_NO_IMAGE_INFO:
                return context.getResources().getString(R.string.msg_warn_no_image_info);
            case ErrorCodeIConstants.WARN_NOT_SUPPORT:
                return context.getResources().getString(R.string.msg_warn_not_support);
            case ErrorCodeIConstants.ERROR_CONNECT_INTERNET:
                return context.getResources().getString(R.string.msg_error_connect_internet);
            case ErrorCodeIConstants.ERROR_EXIT:
                return context.getResources().getString(R.string.msg_error_exit);
            case ErrorCodeIConstants.CONFIRM_EXIT:
                return context.getResources().getString(R.string.msg_confirm_exit);
            default:
                return context.getResources().getString(R.string.msg_error_general);

        }
    }

    public void createMessageDialog(final Context context, int msg_id, final FirebaseEventsConstants.DialogTitle dialogTitle, final FirebaseEventsConstants.ButtonId buttonId,final FirebaseEventsConstants.FirebaseScreen firebaseScreen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // メッセージ設定
        String msg = getMessage(context, msg_id);
        builder.setMessage(msg);

        // ボタン設定
        String btn_ok = context.getResources().getString(R.string.button_ok); // OKボタン
        // The listener captures the three event identifiers passed in, so each dialog logs its tap
        // under its own title, button and screen.
        builder.setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The event is sent before the dialog is dismissed, using the context given to
                // createMessageDialog.
                FirebaseEvents.tapButton(context,dialogTitle,buttonId,firebaseScreen);

                // This dismisses the dialog whose button was tapped, not a newer one shown by this
                // instance.
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        // Outside touches do not close the dialog, but it stays cancelable, so the back key still
        // closes it; that path skips the Firebase event logged on OK.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

}
