package jp.co.elsadex.iah.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.elsadex.iah.R;

/**
 * ダイアログ生成の基底クラス
 * The app's subclass maps message ids to texts through getMessage; this class builds the common
 * message and progress dialogs from them.
 */
public abstract class DialogCreatorBase {

    // プログレスダイアログ
    private AlertDialog progressDialog = null;

    /**
     * メッセージIDに対応するメッセージを取得する
     *
     * @param context コンテキスト
     * @param msgId   メッセージID
     * @return メッセージ
     */
    public abstract String getMessage(Context context, int msgId);

    /**
     * OKボタンのみのメッセージダイアログを表示する
     *
     * @param context コンテキスト
     * @param msgId   メッセージID
     */
    public void createMessageDialog(Context context, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // メッセージ設定
        builder.setMessage(getMessage(context, msgId));
        // OKボタンはダイアログを閉じるだけ
        builder.setPositiveButton(context.getResources().getString(R.string.button_ok), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * プログレスダイアログを表示する
     * Cancelling it with the back key interrupts thread, so a worker that checks isInterrupted()
     * can stop without reporting.
     *
     * @param context コンテキスト
     * @param msg     表示メッセージ
     * @param thread  キャンセル時に中断するスレッド
     */
    public void createProgressDialog(Context context, String msg, final Thread thread) {
        // 表示中のものがあれば閉じてから作り直す
        dismissProgressDialog();
        View layout = LayoutInflater.from(context).inflate(R.layout.progressbar_dialog, null);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // キャンセル時はスレッドを中断する
                if (thread != null) {
                    thread.interrupt();
                }
            }
        });
        progressDialog = builder.create();
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * プログレスダイアログを閉じる
     * Does nothing when this instance has no progress dialog showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
