/*
 * Shows a modal error alert for a WiPriErrorCode. The message text is chosen by the code and
 * followed by a line with the numeric error code. Each showDialog call builds and shows a new
 * dialog and stores it in a field. Tapping OK reports a button tap to FirebaseEvents, using the
 * title, button id and screen passed to showDialog, and then dismisses the dialog.
 */
package jp.co.elsadex.ocneo_wifi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.WiPriErrorCode;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants;

public class ErrorDialog {
    private final Context context;
    private final WiPriErrorCode errorCode;
    private final Resources resources;
    /**
     * Replaced on every showDialog call; no other member reads it.
     */
    private AlertDialog dialog;

    public ErrorDialog(Context context, WiPriErrorCode errorCode) {
        this.context = context;
        this.errorCode = errorCode;
        resources = context.getResources();
    }

    public void showDialog(
            final FirebaseEventsConstants.DialogTitle dialogTitle,
            final FirebaseEventsConstants.ButtonId buttonId,
            final FirebaseEventsConstants.FirebaseScreen screen) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(getMessage());
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FirebaseEvents.tapButton(
                                context,
                                dialogTitle,
                                buttonId,
                                screen);
                        dialog.dismiss();
                    }
                });
        dialog = dialogBuilder.create();
        // Only taps outside the dialog are blocked; back can still cancel it. A cancel skips the
        // Firebase tap event, which only the OK button sends.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private String getMessage() {
        String errorMessage = "";
        // Only the two Google Photos codes have a text. Any other code leaves the message empty,
        // so the first line of the dialog is blank.
        switch (errorCode) {
            case GooglePhotosNotFound:
                errorMessage = resources.getString(R.string.msg_error_googlephoto_not_found);
                break;
            case GooglePhotosCopyFailed:
                errorMessage = resources.getString(R.string.msg_error_googlephoto_copy_failed);
                break;
        }
        final String errorCodeStr = String.valueOf(errorCode.getErrorCode());
        // For example, a code whose getErrorCode returns 12 gives the chosen text, the platform
        // line separator, then "ErrorCode : 12".
        return errorMessage + System.getProperty("line.separator") + "ErrorCode : " + errorCodeStr;
    }
}
