/*
 * Shows the progress of sending the user's selected images over the already-open Wi-Fi connection:
 * onCreate starts the upload through UploadImageExecutor and gets its results back through the
 * UploadImageTaskCallback methods. A background thread reads processCnt at each PROCEED_INTERVAL
 * and posts it to a main-looper handler that updates the count label. The thread runs until
 * wifiConnectingflg turns false, which the success, failure and cancel callbacks and onDestroy
 * each do. Each of those callbacks closes the connection, computes a speed, logs a Firebase
 * transmission event and shows a dialog whose buttons open another screen. isPreviewDialog makes
 * the back key leave the screen, instead of cancelling the upload, once such a dialog is up.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.elsadex.ocneo_wifi.ActivityBase;
import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.connection.UploadImageExecutor;
import jp.co.elsadex.ocneo_wifi.connection.UploadImageTaskCallback;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnection;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionResult;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionUtil;
import jp.co.elsadex.ocneo_wifi.connection.WifiIConstants;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants;
import jp.co.elsadex.ocneo_wifi.utility.DialogCreator;
import jp.co.elsadex.ocneo_wifi.utility.FirebaseUtil;
import jp.co.elsadex.ocneo_wifi.utility.GooglePhotosUtils;
import jp.co.elsadex.ocneo_wifi.utility.WifiScanUtil;

/**
 * アップロード状況画面制御クラス
 */
public class UploadStatusActivity extends ActivityBase implements View.OnClickListener, UploadImageTaskCallback {

	/** ログ出力用タグ			*/
	private final String TAG = getClass().toString();

	/** 結果表示用ダイアログ				*/
	private AlertDialog alertDialog;

	/**
	 * Volatile so that the polling thread started in onCreate sees the false written by a result
	 * callback or by onDestroy. It starts true so that the loop runs at once.
	 */
	private volatile boolean wifiConnectingflg = true;
	/** プレビュー表示中フラグ*/
	private boolean isPreviewDialog = false;

	/**
	 * The last count reported through onProcessUploadImage. The polling thread reads it, and each
	 * speed calculation uses it as a guard.
	 */
	private int processCnt = 0;
	/**
	 * The number of selected images, shown as the total and sent with every transmission event.
	 */
	private int totalCnt = 0;
	/**
	 * Set in onCreate after the upload has started, then passed to getuploadtime when a speed is
	 * computed.
	 */
	private long startime = 0;

	/**
	 * Only handed to the executor together with the image list. This class never locks on it.
	 */
	private Object objLock = new Object();

	/**
	 * Read from appBase in onCreate. The file sizes are summed from these paths, and the list is
	 * handed to the executor.
	 */
	private ArrayList<String> imagePathList;

	/**
	 * Null until onResume sets it. The cancel dialog and the error dialog pass it as the screen
	 * for their tap events.
	 */
	FirebaseEventsConstants.FirebaseScreen firebaseScreen = null;

	private Button btnCancel;

	private ProgressBar progressBar;
	
	/**
	 * Null until executeUploadImages creates it, and set back to null when setup fails, so that
	 * uploadCancel skips it.
	 */
	UploadImageExecutor uploadImageExecutor;
	
	private TextView pCnt;
	private TextView tCnt;
	/**
	 * 本クラスの処理開始メソッド
	 * @param savedInstanceState 状態情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		try
		{	
			// Must be filled before executeUploadImages, which iterates it.
			imagePathList = appBase.getSelectImageList();
			// Android only accepts a window feature request before setContentView.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.upload_status);
			// 画面の向きを縦固定とする。
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// スクリーンOFF禁止
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The custom title layout can only be set after setContentView has applied
			// FEATURE_CUSTOM_TITLE.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarbutton);
			TextView textView = (TextView) findViewById(R.id.title_root_button);
			textView.setText(R.string.title_upload);
			RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.navibar2);
			rLayout.setBackgroundResource(R.drawable.android_bg_bar2);

			Intent intent = getIntent();
			// Kept for the serial-number argument of every transmission event.
			digitSerialNumber = intent.getStringExtra("digitSerialNumber");

			// The two restriction messages stay visible only while the flag returned by
			// getAndroid5WifiFixFlg is set.
			if (!WifiConnection.getAndroid5WifiFixFlg()) {
                ((TextView) findViewById(R.id.restrictionsMessage1)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.restrictionsMessage2)).setVisibility(View.INVISIBLE);
            }

			pCnt = (TextView) findViewById(R.id.proceed_cnt);
			tCnt = (TextView) findViewById(R.id.total_cnt);
			pCnt.setText(String.valueOf(0) +  getResources().getString(R.string.images));
			progressBar = (ProgressBar) findViewById(R.id.progress);
			// The upload starts here, before totalCnt, the cancel listener and startime are set,
			// so startime is taken a little after the transfer begins.
			executeUploadImages(this,progressBar);
			totalCnt = appBase.getSelectImageList().size();
			tCnt.setText(String.valueOf(totalCnt) +  getResources().getString(R.string.images));
			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(this);
			startime = System.currentTimeMillis();
			// Each pass posts a message carrying the current processCnt and then sleeps. An
			// interrupt is reported as a crash and the loop goes on while the flag is still true.
			new Thread() {
				@Override
				public void run() {
					while (wifiConnectingflg){
						try {
							// メッセージ作成
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("cnt", processCnt);
							msg.setData(bundle);
							// メッセージキューに登録
							handler.sendMessage(msg);
							Thread.sleep(AppIConstants.PROCEED_INTERVAL);
						} catch (InterruptedException e) {
							appBase.sendCrashReport(e);
						}
					}
				}
			}.start();
		}
		catch(Exception e) {
			Log.e(TAG, "onCreate error : " + e);
			appBase.sendCrashReport(e);
			// エラーマジックワード
			executeErrorDialog(R.string.msg_error_general, WifiIConstants.ERROR_CODE_SYSTEM_ERROR);
		}
	}

	/**
	 * Bound to the main looper so that setText runs on the UI thread even though the messages come
	 * from the polling thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				Log.d(TAG, "*****************" + " : " + msg.getData().get("cnt"));
				// For a cnt of 3 the label reads "3" followed by the images string.
				pCnt.setText(String.valueOf(msg.getData().get("cnt"))+ getResources().getString(R.string.images));
			} catch (Resources.NotFoundException e) {
				appBase.sendCrashReport(e);
			}
		}
	};

	/** 一時停止 */
	@Override
	protected void onPause() {
		super.onPause();
		// ActivityHistoryにクラス名を設定する
		appBase.setTopActivityHistory(this.getClass().getName());
	}

	/** 終了 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling thread when no result callback has ended it.
		wifiConnectingflg = false;
	}

	/**
	 * ボタンクリックイベント実行メソッド
	 * @param view イベントの発生元
	 */
	@Override
	public void onClick(View view){
		// Only the cancel button has this listener. If uploadCancel throws, the error dialog is
		// shown, and that dialog calls uploadCancel again.
		if (view.getId() == R.id.btnCancel) {
			try {
				// アップロードキャンセル
				uploadCancel();
				// firebase event log
				FirebaseEvents.tapButton(getApplicationContext(), null, FirebaseEventsConstants.ButtonId.StopTransmitting, FirebaseEventsConstants.FirebaseScreen.Uploading);
			}
			catch(Exception e) {
				Log.e(TAG, "onClick error : " + e);
				appBase.sendCrashReport(e);
				// エラーマジックワード
				executeErrorDialog(R.string.msg_error_general, WifiIConstants.ERROR_CODE_SYSTEM_ERROR);
			}
		}
	}

	/**
	 * アップロード成功後処理
	 */
	@Override
	public void onSuccessUploadImage(WifiConnectionResult result) {

		// Stops the polling first, so the counter no longer changes while the result dialog is up.
		wifiConnectingflg = false;

		try
		{
			// ソケットを正しくクローズ
			appBase.getWifiConnection().closeConnection();

			// Left at 0 when nothing was counted. Otherwise it is size × 1000 / 1024 / time in
			// integer division: a size of 2,048,000 and a time of 4000 give 2,048,000,000 / 1024 =
			// 2,000,000, then / 4000 = 500.
			long _speed =0;
			if(0<processCnt) {
				_speed = result.getuploadsize() * 1000L / 1024L / result.getuploadtime(startime);
			}

			Log.d(TAG, "getResultCode : " + result.getResultCode());

			// E1アップロード成功
			allMovieTransferSuccess();

			FirebaseEventsConstants.TransmissionResult transmissionResult = FirebaseEventsConstants.TransmissionResult.Success;
			FirebaseEventsConstants.FlightMode flightMode = FirebaseEventsConstants.FlightMode.OFF;
            if (WifiScanUtil.isFlightModeEnabled(this)) {
                flightMode = FirebaseEventsConstants.FlightMode.ON;
            }

			// Built from the flight-mode postfix and the three A/B letters, for example "Success_"
			// + postfix + "_ABA".
			String abAction = "Success_" + WifiConnectionUtil.getFlightModePostfix(this) + "_" + getABAction();

			FirebaseEvents.transmissionUpload(this, transmissionResult, flightMode, abAction, null, totalCnt, digitSerialNumber, _speed);
		}
		catch(Exception e) {
			Log.e(TAG, "onSuccessUploadImage error : " + e);
			appBase.sendCrashReport(e);
			// エラーマジックワード
			executeErrorDialog(R.string.msg_error_general, WifiIConstants.ERROR_CODE_SYSTEM_ERROR);
		}
	}

	/**
	 * E1へのアップロード成功時処理
	 */
	private void allMovieTransferSuccess() {
		// Used only for the success message, which it gets with getMessage and the argument 0.
		final DialogCreator dialogCreator = new DialogCreator();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		String alertMessage = dialogCreator.getMessage(this, 0);

		alertDialogBuilder.setMessage(alertMessage);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ダイアログを終了する。
						alertDialog.dismiss();
						// The selection and the cached photos are cleared only on this success
						// path, so the list screen opens empty.
						appBase.clearSelectImageList();
						GooglePhotosUtils.clearCachedPhotos(UploadStatusActivity.this);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), SelectImageListActivity.class);
						startActivity(intent);
						finish();
						// firebase event log
						FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.SUCCESS, FirebaseEventsConstants.ButtonId.dialogOK, FirebaseEventsConstants.FirebaseScreen.Uploading);
					}
				});
		// ダイアログ生成
		alertDialog = alertDialogBuilder.create();
		// Stops a tap outside the dialog from closing it without running the OK handler.
		alertDialog.setCanceledOnTouchOutside(false);
		// ダイアログ表示
		alertDialog.show();
		
		//プレビューダイアログ有効化
		isPreviewDialog = true;
	}

	/**
	 * アップロード失敗後処理
	 */
	@Override
	public void onFailedUploadImage(WifiConnectionResult result) {
		wifiConnectingflg = false;
		try
		{
            // The text shown to the user comes from the error code and the device information.
            String smartphoneInfo = appBase.getWifiConnection().getSmartPhoneInfo();
			int errorCode = result.getErrorCode();
            String errorMessage = WifiConnectionUtil.checkErrorCode(errorCode, smartphoneInfo);

			final Throwable throwable_CR = result.getThrowable_CR();
			
			// 失敗報告
			// ソケットを正しくクローズ
			appBase.getWifiConnection().closeConnection();
			// A crash report is sent only when the result carries a throwable, and it includes the
			// error code.
			if(throwable_CR != null) {
				appBase.sendCrashReport(throwable_CR, errorCode);
			}
			long _speed =0;
			if(0<processCnt) {
				_speed = result.getuploadsize() * 1000L / 1024L / result.getuploadtime(startime);
			}

			FirebaseEventsConstants.TransmissionResult transmissionResult = FirebaseEventsConstants.TransmissionResult.Error;
			FirebaseEventsConstants.FlightMode flightMode = FirebaseEventsConstants.FlightMode.OFF;
            if (WifiScanUtil.isFlightModeEnabled(this)) {
                flightMode = FirebaseEventsConstants.FlightMode.ON;
            }

			String abAction = "Error_" + WifiConnectionUtil.getFlightModePostfix(this) + "_" + getABAction();

			FirebaseEvents.transmissionUpload(this, transmissionResult, flightMode, abAction, String.valueOf(errorCode), this.totalCnt, digitSerialNumber, _speed);

			// Finish returns to the image list. Resend opens AuthenticationActivity. Neither
			// clears the selected images, so a resend can use them again.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(errorMessage);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_finish),
					new DialogInterface.OnClickListener() {
						//終了ボタンをクリック時に起動
						public void onClick(DialogInterface dialog, int which) {
							// ダイアログを終了する。
							alertDialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), SelectImageListActivity.class);
							startActivity(intent);
							finish();
						}
					});
			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.button_resend),
					new DialogInterface.OnClickListener() {
						//再送信ボタンをクリック時に起動
						public void onClick(DialogInterface dialog, int which) {
							// ダイアログを終了する。
							alertDialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), AuthenticationActivity.class);
							startActivity(intent);
							finish();
						}
					});
			// ダイアログ生成
			alertDialog = alertDialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			// ダイアログ表示
			alertDialog.show();

			//プレビューダイアログ有効化
			isPreviewDialog = true;

			Log.d(TAG, "getErrorCode : " + errorCode);

		}
		catch(Exception e) {
			Log.e(TAG, "onFailedUploadImage error : " + e);
			appBase.sendCrashReport(e);
			// エラーマジックワード
			executeErrorDialog(R.string.msg_error_general, WifiIConstants.ERROR_CODE_SYSTEM_ERROR);
		}
	}

	/** キャンセル */
	@Override
	public void onCancel(WifiConnectionResult result) {
		wifiConnectingflg = false;
		try
		{
			// ソケットを正しくクローズ
			appBase.getWifiConnection().closeConnection();

			long _speed =0;
			// Unlike the other callbacks, this one also runs with a null result, so the speed is
			// computed only when a result exists.
			if(0<processCnt && result != null) {
				_speed = result.getuploadsize() * 1000L / 1024L / result.getuploadtime(startime);
			}
			// キャンセル
			FirebaseEventsConstants.TransmissionResult transmissionResult = FirebaseEventsConstants.TransmissionResult.Cancel;
			FirebaseEventsConstants.FlightMode flightMode = FirebaseEventsConstants.FlightMode.OFF;
            // This callback reads the system airplane-mode setting directly, where 0 means off,
            // while the others call WifiScanUtil.
            int isAirPlaneMode = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

            if (isAirPlaneMode != 0) {
                flightMode = FirebaseEventsConstants.FlightMode.ON;
            }

			// A cancel is also tagged with the "Error_" prefix.
			String abAction = "Error_" + WifiConnectionUtil.getFlightModePostfix(this) + "_" + getABAction();

			FirebaseEvents.transmissionUpload(this, transmissionResult, flightMode, abAction, null, totalCnt, digitSerialNumber, _speed);

			// The dialog text comes from the result, or from the invalid-response constant when
			// there is no result.
			if(result != null) {
				String erroeMessage = result.getErrorMessage();
				executeDialog(erroeMessage);
				// The tap event is logged when the dialog is shown, not when OK is pressed.
				FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.ERROR, FirebaseEventsConstants.ButtonId.dialogOK, this.firebaseScreen);
			}
			else {
				executeDialog(WifiIConstants.ERROR_MESSAGE_INVALID_RESP);
				FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.ERROR, FirebaseEventsConstants.ButtonId.dialogOK, this.firebaseScreen);
			}
		}
		catch(Exception e) {
			Log.e(TAG, "onCancel error : " + e);
			appBase.sendCrashReport(e);
			// エラーマジックワード
			executeErrorDialog(R.string.msg_error_general, WifiIConstants.ERROR_CODE_SYSTEM_ERROR);
		}
	}

	/** 処理済み件数の更新 */
	@Override
	public void onProcessUploadImage(int processCnt) {
		// Only stored here. The polling thread and the speed calculations read it later.
		this.processCnt = processCnt;
	}

	/** キャンセル処理 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the key-down press of back is handled here. It is never passed to super, so the
		// default back behaviour does not run for it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			try {
				// Once any result dialog has set isPreviewDialog, back opens the list screen.
				// Before that it cancels the running upload.
				if (isPreviewDialog) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SelectImageListActivity.class);
					startActivity(intent);
					finish();
				} else {
					uploadCancel();
				}
			} catch (Exception e) {
				Log.e(TAG, "dispachKeyEvent uploadCancel error : " + e);
				appBase.sendCrashReport(e);
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * アップロード失敗後ダイアログ表示処理
	 */
	public void executeErrorDialog(int id, int errorCode) {
		try {
            // The executor is cancelled before the dialog is built, so the transfer stops even if
            // building the dialog fails.
            String smartphoneInfo = appBase.getWifiConnection().getSmartPhoneInfo();
            String errorMessage = WifiConnectionUtil.checkErrorCode(errorCode, smartphoneInfo);
			uploadCancel();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(errorMessage);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						//OKボタンをクリック時に起動
						public void onClick(DialogInterface dialog, int which) {
							// ダイアログを終了する。
							alertDialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), SelectImageListActivity.class);
							startActivity(intent);
							// Finishing the activity and logging the tap both happen after the
							// list screen is started.
							finish();// firebase event log
                            FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.ERROR, FirebaseEventsConstants.ButtonId.dialogOK, firebaseScreen);
						}
					});

			// ダイアログ生成
			alertDialog = alertDialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			// ダイアログ表示
			alertDialog.show();


			//プレビューダイアログ有効化
			isPreviewDialog = true;
		}
		catch(Exception e) {
			Log.e(TAG, "executeErrorDialog error : " + e);
			appBase.sendCrashReport(e);
		}
	}
	/**
	 * 本クラスの共通ダイアログの設定を実行する。
	 */
	@Override
	public void executeDialog(String information) {
		// Created only so that its progress dialog can be dismissed after the new dialog is shown.
		final DialogCreator dialogCreator = new DialogCreator();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(information);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					//OKボタンをクリック時に起動
					public void onClick(DialogInterface dialog, int which) {
						// ダイアログを終了する。
						alertDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), SelectImageListActivity.class);
						startActivity(intent);
						finish();
					}
				});
		// ダイアログ生成
		alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		// ダイアログ表示
		alertDialog.show();
		//プレビューダイアログ有効化
		isPreviewDialog = true;
		// Runs after alertDialog has been replaced and shown.
		dialogCreator.dismissProgressDialog();
	}
	/** 画像アップロード処理。 */
	public void executeUploadImages(final UploadImageTaskCallback callback, final ProgressBar progressBar) {
		try{
			// The executor reuses the control socket, reader, writer and network of the connection
			// appBase already holds, rather than opening its own.
			uploadImageExecutor = new UploadImageExecutor();
			uploadImageExecutor.setCtlSocket(appBase.getWifiConnection().getCtlsock(),
					appBase.getWifiConnection().getReader(), appBase.getWifiConnection().getWriter(),appBase.getWifiConnection().getWifiNetwork());
			uploadImageExecutor.setFileCnt(imagePathList.size());
			long totalFileSize = 0;
			File strFile = null;
			// Adds up the length of every file. A missing file counts as 0, so files of 1,200,000
			// and 800,000 give 2,000,000.
			for(Iterator<String> it = imagePathList.iterator(); it.hasNext();) {
				strFile = new File(it.next());
				// デバッグ用のログ
				Log.d("WifiConnection", "[filename]: " + strFile.getName() + "[size]: " + strFile.length());
				totalFileSize = (totalFileSize + strFile.length());
			}
			// デバッグ用のログ
			Log.d("WifiConnection", "[totalSize]: " + totalFileSize + "bytes");
			// The file count and the total size are set before the upload call.
			uploadImageExecutor.setTotalFileSize(totalFileSize);
			//画像アップロードを開始する。
			uploadImageExecutor.uploadImageExecutor(imagePathList,progressBar, callback, objLock);
		} catch (Exception exception) {
			appBase.sendCrashReport(exception);
			// The upload did not start, so no callback will come: nothing to cancel, show the error.
			uploadImageExecutor = null;
			executeErrorDialog(R.string.msg_error_general, WifiIConstants.ERROR_CODE_SYSTEM_ERROR);
		}
	}
	/** アップロードを中止する。 */
	public boolean uploadCancel() throws Exception{
		try {
			// Nothing is cancelled when setup failed or no executor was ever created, and the
			// method still returns true.
			if(uploadImageExecutor != null) {
				uploadImageExecutor.cancel();
			}
		} catch (Exception exception) {
			// Any exception from cancel is wrapped and passed on to the caller's own catch.
			throw new Exception(exception);
		}
		return true;
	}

    String digitSerialNumber;

	/**
	 * A/Bテストの設定
	 *
	 * @return 各テストのパターンを連結した文字列
	 */
	public String getABAction() {

		// Each remote-config boolean becomes a letter, false giving "A" and true giving "B", in a
		// fixed order: bind-process, none-precheck, reassociate. For example false, true, false
		// gives "ABA".
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

		// false → "A"、 true → "B"
		String A = "A";
		String B = "B";

		String test1;
		String test2;
		String test3;

		test1 = remoteConfig.getBoolean(FirebaseUtil.AB_BIND_PROCESS_TO_NETWORK) ? B : A;
		test2 = remoteConfig.getBoolean(FirebaseUtil.AB_NONE_PRECHECK) ? B : A;
		test3 = remoteConfig.getBoolean(FirebaseUtil.AB_REASSOCIATE) ? B : A;

		return test1 + test2 + test3;

	}

    @Override
	protected void onResume() {
		super.onResume();

		// firebaseScreen is set here and not in onCreate, so the cancel and error tap events that
		// use it see Uploading only after the first resume.
		firebaseScreen = FirebaseEventsConstants.FirebaseScreen.Uploading;
		// firebase event log
		FirebaseEvents.screenView(this, firebaseScreen);
	}
}
