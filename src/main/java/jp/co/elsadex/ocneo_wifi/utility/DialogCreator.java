package jp.co.elsadex.ocneo_wifi.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.elsadex.iah.common.util.DialogCreatorBase;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants;

public class DialogCreator extends DialogCreatorBase {

    AlertDialog alertDialog;

    public DialogCreator() {
    }

    @Override
    public String getMessage(Context context, int Msg_Id) {
        // Unknown ids fall through to the general error message rather than failing.
        switch (Msg_Id) {
            case 0:
                /*--- Notice 通知 ---*/
                return context.getResources().getString(R.string.msg_success_upload);

            case 9000:
                /*--- Message ---*/
                return context.getResources().getString(R.string.msg_error_networkdisconnected);
            case 9100:
                return context.getResources().getString(R.string.msg_error_server_connection);
            case 9101:
                return context.getResources().getString(R.string.msg_error_server_not_responded);
            case 9202:
                return context.getResources().getString(R.string.msg_warn_over_select);
            case 9203:
                return context.getResources().getString(R.string.msg_runtime_permission);
            case 9204:
                return context.getResources().getString(R.string.msg_warn_over_select_with_low_pixel);
            case 9205:
                return context.getResources().getString(R.string.msg_warn_have_low_pixel);
            case 9808:
                return context.getResources().getString(R.string.msg_warn_no_image_info);
            case 9809:
                return context.getResources().getString(R.string.msg_warn_not_support);
            case 9823:
                return context.getResources().getString(R.string.msg_error_connect_internet);
            case 9822:
                return context.getResources().getString(R.string.msg_error_exit);
            case 9887:
                return context.getResources().getString(R.string.msg_confirm_exit);
            default:
                return context.getResources().getString(R.string.msg_error_general);

        }
    }

    /**
     * Shows a single-OK dialog for msg_id and logs the OK tap with the given title, button and
     * screen for analytics.
     */
    public void createMessageDialog(final Context context, int msg_id, final FirebaseEventsConstants.DialogTitle dialogTitle, final FirebaseEventsConstants.ButtonId buttonId,final FirebaseEventsConstants.FirebaseScreen firebaseScreen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // メッセージ設定
        String msg = getMessage(context, msg_id);
        builder.setMessage(msg);

        // ボタン設定
        String btn_ok = context.getResources().getString(R.string.button_ok); // OKボタン
        // The tap is logged before the dialog is dismissed.
        builder.setPositiveButton(btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                FirebaseEvents.tapButton(context,dialogTitle,buttonId,firebaseScreen);

                // This dismisses the dialog whose button was tapped, not a newer one shown by this
                // instance.
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        // Touches outside do not close the dialog, so it can only be closed by tapping OK, which
        // logs the tap, or by the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

}
