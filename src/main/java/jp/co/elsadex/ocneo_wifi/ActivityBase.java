/*
 * Base activity that runs PIN authentication on a worker thread and sends the outcome back to the
 * screen. startAuthenticationProcess calls the progress hook and starts a thread. That thread arms
 * a timeout TimerTask and calls executeAuth on the shared WifiConnection from AppBase. It then
 * either moves to the next screen or sends an error message to authHandler on the main looper. The
 * fields connectionFlg, isTimeout and result are shared by that worker, the Timer thread and the
 * main thread, and pinCode must hold a decimal integer string before authentication starts.
 */
package jp.co.elsadex.ocneo_wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity;
import jp.co.elsadex.ocneo_wifi.activity.UploadStatusActivity;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnection;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionResult;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionUtil;
import jp.co.elsadex.ocneo_wifi.connection.WifiIConstants;
import jp.co.elsadex.ocneo_wifi.utility.DialogCreator;

/**
 * アプリケーション全体の共通Activityクラス
 *
 */
public class ActivityBase extends Activity {

    // TAG
    private final String TAG = this.getClass().toString();

    /**
     * Set in onCreate from getApplication(), so it is null until onCreate runs; authentication
     * reads the WifiConnection and the selected image list through it.
     */
    protected AppBase appBase = null;
    protected DialogCreator dialogCreator = null;

    // 暗証番号
    protected String pinCode = null;

    /**
     * Last value returned by executeAuth; written on the worker thread and still held after the
     * attempt ends.
     */
    protected WifiConnectionResult result = null;
    /**
     * Set true by TimeoutTask on the Timer thread; while it is true the worker ignores whatever
     * executeAuth returns.
     */
    protected boolean isTimeout = false;

    // 認証処理を開始可能な場合はtrue、認証処理中はfalse
    protected boolean connectionFlg = true;

    protected boolean isProcessing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // アプリケーションインスタンス取得
        appBase = (AppBase) getApplication();
        // DialogCreator生成
        dialogCreator = new DialogCreator();
    }

    /**
     * Android15以降でシステムバー・IME分のパディングを設定する
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The insets listener and the contrast setting apply only on API 35 and above; older
        // versions keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    // System bars and IME are requested together, so each side gets an inset that
                    // covers both; with the keyboard shown, the bottom padding follows the
                    // keyboard height.
                    Insets insets = windowInsets.getInsets(
                            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime()
                    );
                    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    Log.d(TAG, "RM#30877 " + "view.setPadding(" +
                            "left:" + insets.left + ", " +
                            "top:" + insets.top + ", " +
                            "right:" + insets.right + ", " +
                            "bottom:" + insets.bottom + ")");
                    // The padding leaves strips behind the system bars, and black fills them
                    // because nothing else is drawn there.
                    view.setBackgroundColor(Color.BLACK);
                    // Returning CONSUMED stops the insets from reaching child views, so they are
                    // not applied a second time on top of this padding.
                    return WindowInsets.CONSUMED;
                }
            });
            // ナビゲーションバーのコントラスト強制を無効化
            window.setNavigationBarContrastEnforced(false);
        }
    }

    /**
     * 認証
     *
     * @param ctxName コンテキストのフルクラス名
     */
    public void startAuthenticationProcess(String ctxName) {

        Log.d(TAG, "Context: " + ctxName);
        // プログレスダイアログ表示
        createProgressDialogOnTouchOutside(this, getResources().getString(R.string.msg_auth_progress));

        // Runs the blocking executeAuth off the main thread; the outcome reaches the UI only
        // through authHandler, or through authenticationSuccess called from this thread.
        Thread authenticationThread = new Thread() {
            @Override
            public void run() {
                // タイムアウト制御を行うためTimerオブジェクトを生成し、Timerタスクを設定
                // The finally below cancels it however this call ends.
                Timer timer = new Timer();
                try {
                    Log.d(TAG, "認証開始");

                    // The timeout text is resolved up front and handed to TimeoutTask, which posts
                    // it unchanged.
                    String msgTimeoutError = WifiConnectionUtil.checkErrorCode(WifiIConstants.ERROR_CODE_TIMEOUT_ERROR, "");
                    // AppIConstants.TIMEOUT is 120000 ms, so TimeoutTask fires if executeAuth has
                    // not returned two minutes after this call; otherwise the cancel calls below
                    // and in finally stop it.
                    timer.schedule(new TimeoutTask(msgTimeoutError), AppIConstants.TIMEOUT);

                    // connectionFlg keeps a second call from starting a new executeAuth while one
                    // is running; such a call returns without a result, and its timer is cancelled.
                    if (connectionFlg) {
                        connectionFlg = false;
                        // The reset runs when an attempt starts; isTimeout is only ever cleared
                        // here, so a later attempt is not treated as timed out by an earlier one.
                        isTimeout = false;
                        // Integer.parseInt throws NumberFormatException for a null or non-numeric
                        // pinCode such as "12a", and the catch below then shows the unknown error
                        // message; a leading zero is lost, e.g. "0123" is passed as 123.
                        result = appBase.getWifiConnection().executeAuth(ActivityBase.this, Integer.parseInt(pinCode));

                        // TimeoutTask sets isTimeout, so a result that arrives after the timeout
                        // dialog is dropped.
                        if (!isTimeout) {
                            // A null result sends no message, so neither
                            // dismissProgressDialogOnTouchOutside nor executeDialog is reached for
                            // it.
                            if (result != null) {
                                if (result.getResultCode() == AppIConstants.CONNECTION_SUCCESS) {
                                    Log.d(TAG, "認証成功: " + result);
                                    timer.cancel();
                                    authenticationSuccess(ctxName);

                                } else {
                                    Log.d(TAG, "認証エラー: " + result);
                                    timer.cancel();
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    // Device info from the connection is passed to checkErrorCode
                                    // along with the error code to build the message text.
                                    String content = appBase.getWifiConnection().getSmartPhoneInfo();
                                    bundle.putString("errorMessage", WifiConnectionUtil.checkErrorCode(result.getErrorCode(), content));
                                    msg.setData(bundle);
                                    // The main-looper handler dismisses the progress dialog and
                                    // shows the text stored under errorMessage.
                                    authHandler.sendMessage(msg);

                                }
                            }
                        }
                        // connectionFlg is set back to true once executeAuth returns, so a timed-out
                        // attempt or a null result does not block later calls; the catch does the
                        // same after an exception.
                        connectionFlg = true;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "executeAuth error : " + e);
                    // Any exception, including a pinCode parse failure, is reported to Crashlytics
                    // with the Wi-Fi state before the generic error is shown.
                    appBase.sendCrashReport(e);
                    connectionFlg = true;
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR);
                    msg.setData(bundle);
                    authHandler.sendMessage(msg);

                } finally {
                    timer.cancel();
                }
            }
        };
        authenticationThread.start();
    }

    // ハンドラ
    private Handler authHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread for both error paths and for the timeout; the message must carry
        // a non-null errorMessage, because toString is called on it.
        public void handleMessage(Message msg) {
            // プログレスダイアログ表示解除
            dismissProgressDialogOnTouchOutside();

            Log.d(TAG, "***************** : " + msg.getData().get("errorMessage"));
            executeDialog(msg.getData().get("errorMessage").toString());
        }
    };

    /**
     * 認証成功時処理
     *
     * @param ctxName コンテキストのフルクラス名
     */
    private void authenticationSuccess(String ctxName) {
        // Reads the persisted selected list from AppBase; a non-empty list goes straight to the
        // upload status screen.
        if (appBase.getSelectImageList().size() > 0) {
            Intent intent = new Intent(this, UploadStatusActivity.class);
            startActivity(intent);
            finish();
        } else {
            // ctxName is matched by substring. A null name or any other caller opens the image
            // list with APPLICATION_START true, while a ctxName containing the
            // SelectImageListActivity class name stays put and only dismisses the dialog.
            if (ctxName == null || !ctxName.contains(AppIConstants.SELECT_IMAGE_LIST_ACTIVITY)) {
                // 画像選択画面へ遷移
                Intent intent = new Intent(this, SelectImageListActivity.class);
                intent.putExtra(AppIConstants.APPLICATION_START, true);
                startActivity(intent);
                finish();
            } else {
                // SelectImageListActivityからの呼び出し時
                dismissProgressDialogOnTouchOutside();
            }
        }
    }

    /**
     * Empty in this class, as are the two dialog hooks below, so calls from the handler and the
     * worker show nothing unless a subclass overrides them.
     */
    public void executeDialog(String message) {
    }

    public void createProgressDialogOnTouchOutside(Context context, String message) {

    }

    public void dismissProgressDialogOnTouchOutside() {

    }

    /**
     * タイムアウトタスククラス
     */
    public class TimeoutTask extends java.util.TimerTask {

        // メッセージ
        private String errorMessage;

        /**
         * コンストラクタ
         *
         * @param errorMessage メッセージ
         */
        public TimeoutTask(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        /**
         * Runs on the Timer thread, so the UI work is posted to the main looper; the posted
         * Runnable then sends a Message to the same handler, which handleMessage reads like the
         * error messages.
         */
        @Override
        public void run() {
            // Set here, so the worker drops a result that executeAuth returns after the timeout.
            isTimeout = true;
            authHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", errorMessage);
                    msg.setData(bundle);
                    authHandler.sendMessage(msg);
                }
            });
        }
    }
}
