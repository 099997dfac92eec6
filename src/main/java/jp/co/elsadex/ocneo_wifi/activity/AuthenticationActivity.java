/*
 * Screen where the user types a numeric PIN, which is checked and looked up with
 * WifiConnection.get_ssid_pass before a worker thread runs the Wi-Fi authentication while a Timer
 * arms a timeout. On Android 10 and later an SSID guide dialog comes first, and the worker's call
 * returns nothing, so its outcome is handled in processAuthResult. Earlier versions handle the
 * value returned by executeAuth inside the worker. Success opens UploadStatusActivity with the
 * PIN. Failures, timeouts and exceptions not caused by a cancel become a Message for the
 * main-looper handler, which closes the connection and shows a dialog built by executeDialog. The
 * fields connectionFlg, isTimeout, authCancelFlag, time and result are shared by the UI thread,
 * the worker and the timer, and cancelAuthProcess resets them between attempts.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.elsadex.iah.ErrorCodeIConstants;
import jp.co.elsadex.ocneo_wifi.ActivityBase;
import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnection;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionResult;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionUtil;
import jp.co.elsadex.ocneo_wifi.connection.WifiIConstants;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants;
import jp.co.elsadex.ocneo_wifi.utility.LocaleUtils;
import jp.co.elsadex.ocneo_wifi.utility.WifiScanUtil;

public class AuthenticationActivity extends ActivityBase implements View.OnClickListener {

	// Android 6.0(API レベル 23) / Android OS バージョン M
	private static final int ANDROID_OS_M = 23;

	private final String TAG = this.getClass().toString();
	/**
	 * 認証ボタン.
	 */
	private Button btnAuth;
	/**
	 * キャンセルボタン.
	 */
	private Button btnCancel;
	/**
	 * 入力エリア.
	 */
	private EditText et;

	/**
	 * Latest connection result, written by the worker, processAuthResult and each closeConnection
	 * call (cancel button, back key, progress-dialog cancel, executeDialog), so it holds whichever
	 * of those ran last.
	 */
	private WifiConnectionResult result;

	// コンソール認証スレッド
	private Thread AuthThread;
	/**
	 * Reset to null at the start of each valid attempt; only its null check is used here, to
	 * report error 1001 when the lookup yields nothing or no connection object exists.
	 */
	private String[] ssid_pass;
	/**
	 * PIN of the current attempt, kept in a field because both workers parse it later, the Android
	 * 10 one only after the guide dialog's OK.
	 */
	private String pinCode;
	private final String STR_KDDI = "KDDI";
	private final String MANUFACTURER_SAMSUNG = "samsung";
	// 処理状態 true:未処理 false:処理中
	private boolean connectionFlg = true;
	private AlertDialog pDialogOnTouchOutside;
	/**
	 * Set true by executeDialog whenever an error dialog is shown and reset false when a worker
	 * starts, so a result arriving after the dialog is ignored by both result handlers.
	 */
	private boolean isTimeout = false;
	/**
	 * Timeout timer of the current attempt: replaced at each worker start, cancelled when a result
	 * is handled, and cancelled, purged and nulled by cancelAuthProcess.
	 */
	private Timer time;
	private AlertDialog alertDialog;
	/**
	 * Set when the user leaves for airplane-mode settings; onResume consumes it to retry
	 * authentication once on return.
	 */
	private boolean SmartWifiFlag = false;
	private int totalCnt = 0;
	/**
	 * Read by the progress-dialog cancel listener; while true a cancel only sets authCancelFlag
	 * and leaves the attempt running.
	 */
	private boolean scanningFlag = false;
	/**
	 * Cancel request from the progress dialog; workers check it after their authentication call
	 * returns or throws and then end without an error dialog. cancelAuthProcess clears it.
	 */
	private boolean authCancelFlag = false;
	//Firebase Event Enum
	FirebaseEventsConstants.FirebaseScreen firebaseScreen = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.authentication);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 画面向き固定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// 画面スリープ抑止(常時表示)
		// カスタムタイトルバー
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebarbutton);
		RelativeLayout navi = (RelativeLayout) findViewById(R.id.navibar2);
		navi.setBackgroundResource(R.drawable.android_bg_bar2);

		TextView title = (TextView) findViewById(R.id.title_root_button);
		title.setText(R.string.title_auth);

		// 「キャンセル」ボタン
		btnCancel = (Button) findViewById(R.id.cancel_button);
		btnCancel.setOnClickListener(this);

		// 「次へ」ボタン
		btnAuth = (Button) findViewById(R.id.auth_button);
		btnAuth.setOnClickListener(this);

		et = (EditText) findViewById(R.id.auth_id);
		// Requests a phone keypad for the PIN; executeAuth still applies its own digit check.
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		// Focus is placed here so onWindowFocusChanged finds the PIN field focused and raises the
		// keyboard.
		et.requestFocus();

		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				Log.d("onEditorAction", "actionId = " + actionId + " event = "
						+ ((event == null) ? "null" : event));
				// Covers the soft keyboard's Done action, which arrives with no KeyEvent, and a
				// hardware Enter key, which arrives with one.
				if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					Log.d("onEditorAction", "check");
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					executeAuth(v.getText().toString());
					return true;
				}
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Firebase screenView
		firebaseScreen = FirebaseEventsConstants.FirebaseScreen.Authentication;
		FirebaseEvents.screenView(this, firebaseScreen);
		// The flag is cleared before the retry so later resumes do not run authentication again.
		if( SmartWifiFlag ) {
			SmartWifiFlag = false;
			executeAuth(et.getText().toString());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Records this screen's class name as the top activity in the shared application object.
		this.appBase.setTopActivityHistory(this.getClass().getName());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog still on screen so it does not outlive the activity.
		dismissProgressDialogOnTouchOutside();
	}

	/**
	 * ボタンのイベント処理.<br>
	 */	
	public void onClick(View v) {
		Log.d(TAG, "onClick() start!!");

		// Only the two buttons register this listener, so any view other than btnCancel is treated
		// as the auth button.
		if(v == btnCancel) {
			//WifiConnectionモジュール使用：コネクションの切断
			Log.d(TAG, "cancel start!!");
			// Resets the attempt state before closing the connection; an exception here is only
			// reported, and the return to SelectImageListActivity below still happens.
			try {
				cancelAuthProcess();
				result = appBase.getWifiConnection().closeConnection();
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(Exception ex) {
				appBase.sendCrashReport(ex);
			}
			// Firebase event
			FirebaseEvents.tapButton(this, null, FirebaseEventsConstants.ButtonId.Back, firebaseScreen);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SelectImageListActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Firebase event
			FirebaseEvents.tapButton(this, null, FirebaseEventsConstants.ButtonId.Next, firebaseScreen);
			Log.d(TAG, "next start!!");
			executeAuth(et.getText().toString());
			Log.d(TAG, "認証する前に、Wifi安定制御機能を「OFF」に設定するため、Wifi設定画面へ遷移する。");
		}
	}

	/**
	 * 入力エリアにフォーカスがある場合、ソフトキーボードを表示する.<br>
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only when the window gains focus while the PIN field holds it; the keyboard request
		// is posted 10 ms later on the main looper instead of being made inline.
		if (hasFocus && et == this.getCurrentFocus()) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(showKeyboardDelay, 10);
		}
	}

	/**
	 * ソフトキーボードを表示させるRunnableの定義.<br>
	 */
	private final Runnable showKeyboardDelay = new Runnable() {
		public void run() {
			final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(et, 0);
		}
	};

	/**
	 * 認証を実行する.
	 * @param pin 入力されたPIN
	 */
	public void executeAuth(String pin) {
		try {
			// The length comes from the edit field and the digit check from pin; each caller
			// passes et's own text, so both describe one string. Anything else, an empty field
			// included, only shows the four-digit notice.
			if (et.length() == AppIConstants.FOUR_DIGITS_NUMBER && pin.matches("^[0-9]+$")) {
				ssid_pass = null;
				pinCode = pin;
				// プログレスバー
				createProgressDialogOnTouchOutside(this,this.getResources().getString(R.string.msg_auth_progress));
				if (appBase.getWifiConnection() != null) {
					// parseInt drops leading zeros, so a PIN typed as 0123 is looked up as 123.
					ssid_pass = WifiConnection.get_ssid_pass(Integer.parseInt(pinCode));
				}

				// A missing connection object also lands here, since ssid_pass stays null; the
				// error goes through the handler so the progress dialog is closed and the dialog
				// is built there.
				if (ssid_pass == null) {
					Message msg = new Message();
					Bundle data = new Bundle();
					String error = WifiConnectionUtil.checkErrorCode(WifiIConstants.ERROR_CODE_1001, appBase.getWifiConnection() != null
							? appBase.getWifiConnection().getSmartPhoneInfo() : "");
					data.putString("errorMessage", error);
					data.putString("errorCode", String.valueOf(WifiIConstants.ERROR_CODE_1001));
					msg.setData(data);
					handler.sendMessage(msg);
					return;
				}
				// From Android 10 the worker starts only after the user confirms the SSID guide.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// OSバージョンが10以上の場合に表示
					showSsidSelectGuide();
				} else {
					executeAuthTask();
				}
				Log.d(TAG, "onClick() end!!");
			} else {
				// Invalid input: the notice's OK button only closes the dialog, and no attempt or
				// progress dialog was started.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.four_disits);
				dialog.setPositiveButton(this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
				alertDialog=dialog.create();
				alertDialog.show();

				Log.d(TAG, "next end !!");
			}
		} catch (Exception e) {
			// Closes the progress dialog possibly opened above before the generic error dialog is
			// shown.
			this.dismissProgressDialogOnTouchOutside();
			Log.e(TAG, "executeAuth error : " + e);
			appBase.sendCrashReport(e);
			dialogCreator.createMessageDialog(AuthenticationActivity.this, ErrorCodeIConstants.ERROR_OTHER, FirebaseEventsConstants.DialogTitle.ERROR,
					FirebaseEventsConstants.ButtonId.dialogOK, firebaseScreen);
		}
	}

	/**
	 * SSIDの選択操作ガイドを表示
	 */
	private void showSsidSelectGuide() {
		// ガイドメッセージの表示
		View dialogView = this.getLayoutInflater().inflate(R.layout.ssid_select_guide, null);

		// ガイドメッセージの装飾
		String emphasisWord = this.getResources().getString(R.string.msg_ssid_select_guide_emphasis_word);
		String str = this.getResources().getString(R.string.msg_ssid_select_guide);
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		int indexNow = -1;

		// Highlights every occurrence of the emphasis word; for text "abXab" and word "ab", spans
		// cover 0–2 and 3–5, indexNow ends at 5 and the next search returns -1. The first search
		// from -1 starts at index 0.
		while (str.indexOf(emphasisWord, indexNow) != -1) {
			int indexNext = str.indexOf(emphasisWord, indexNow);
			ssb.setSpan(new ForegroundColorSpan(Color.rgb(64,153,219)), indexNext, indexNext + emphasisWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			indexNow = indexNext + emphasisWord.length();
		}
		TextView ssidSelectGuideMessageView = (TextView)dialogView.findViewById(R.id.ssid_select_guide_message_text_view);
		// The subsequence covers the whole builder and keeps its colour spans.
		ssidSelectGuideMessageView.setText(ssb.subSequence(0, ssb.length()));

		// 言語に応じたガイド画像を設定
		ImageView ssidSelectGuideMessageImageView = (ImageView) dialogView
				.findViewById(R.id.ssid_select_guide_message_image_view);

		// Picks the guide image that matches the device's language, Japanese or otherwise English.
		if (LocaleUtils.isJapanese()) {
			ssidSelectGuideMessageImageView.setImageResource(R.drawable.ssid_select_guide_jp);
		} else {
			ssidSelectGuideMessageImageView.setImageResource(R.drawable.ssid_select_guide_en);
		}

		// ダイアログの表示
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(dialogView);
		// On Android 10 and later authentication starts only from this OK button, after which the
		// tap is logged.
		dialog.setPositiveButton(this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				executeAuthTaskQ();
				FirebaseEvents.tapButton(AuthenticationActivity.this.getApplicationContext(),
						FirebaseEventsConstants.DialogTitle.SSID_SELECT_GUIDE,
						FirebaseEventsConstants.ButtonId.dialogOK, firebaseScreen);
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	private void executeAuthTaskQ() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		AuthThread = new Thread() {
			@Override
			public void run() {
				try {
					// Each attempt clears isTimeout and arms a fresh timer before touching the
					// connection, so the timeout counts from the worker's start.
					isTimeout = false;
					time = new Timer();
					time.schedule(new TimeoutTask(WifiConnectionUtil.checkErrorCode(WifiIConstants.ERROR_CODE_TIMEOUT_ERROR, "")), AppIConstants.TIMEOUT);
					// When another attempt is already marked as running, the authentication call
					// is skipped.
					if (connectionFlg) {
						connectionFlg = false;
						// executeAuthQ returns no result, so success or failure is handled only in
						// processAuthResult or by the timeout; connectionFlg stays false until
						// processAuthResult or cancelAuthProcess sets it back.
						appBase.getWifiConnection().executeAuthQ(AuthenticationActivity.this, Integer.parseInt(pinCode));
						if (authCancelFlag) {
							// 認証処理中にキャンセルボタンを押下された場合
							cancelAuthProcess();
							return;
						}
					}
					Log.d(TAG, "next end !!");
					return;
				} catch (Exception ex) {
					Log.e(TAG, "executeAuth error : " + ex);
					appBase.sendCrashReport(ex);
					if (authCancelFlag) {
						// 認証処理中にキャンセルボタンを押下された場合
						cancelAuthProcess();
						return;
					}
					// The attempt ends here: the timer stops and later attempts may start.
					cancelAuthProcess();
					Message msg = new Message();
					Bundle data = new Bundle();
					String error = WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR;
					data.putString("errorMessage", error);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		};
		AuthThread.start();
	}

	/**
	 * コンソール認証後の処理を行う.
	 */
	public void processAuthResult(WifiConnectionResult result) {
		// Stored first so later cancels and executeDialog see it; after an error dialog has set
		// isTimeout, or for a null result, nothing else happens and the timer and connectionFlg
		// are left as they are.
		this.result = result;
		appBase.getWifiConnection().getSmartPhoneInfo();
		if (!isTimeout) {
			if(this.result != null) {
				if(this.result.getResultCode() == AppIConstants.CONNECTION_SUCCESS) {
					Log.d(TAG, "認証成功");
					time.cancel();
					//認証成功時処理
					authenticationSuccess();
				} else {
					Log.d(TAG, "認証失敗");
					time.cancel();
					Message msg = new Message();
					Bundle data = new Bundle();
					String deviceName = appBase.getWifiConnection().getSmartPhoneInfo();
					// The message text is chosen from the result's error code and the device
					// description.
					String error = WifiConnectionUtil.checkErrorCode(result.getErrorCode(), deviceName);
					data.putString("errorMessage", error);
					data.putString("errorCode", String.valueOf(result.getErrorCode()));
					Throwable e = this.result.getThrowable_CR();
					if(e != null) {
						// The cause travels with the code so executeDialog can send it in the
						// crash report.
						data.putSerializable("errorException",e);
					}
					msg.setData(data);
					handler.sendMessage(msg);

				}
				// Only a non-null result handled before the timeout frees the flag for another
				// attempt.
				connectionFlg = true;
			}
		}
	}

	private void executeAuthTask() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		AuthThread = new Thread() {
			@Override
			public void run() {
				try {
					isTimeout = false;
					time = new Timer();
					time.schedule(new TimeoutTask(WifiConnectionUtil.checkErrorCode(WifiIConstants.ERROR_CODE_TIMEOUT_ERROR, "")), AppIConstants.TIMEOUT);
					if (connectionFlg) {
						connectionFlg = false;
						// Before Android 10 the call blocks this worker and returns the result
						// directly.
						result = appBase.getWifiConnection().executeAuth(AuthenticationActivity.this, Integer.parseInt(pinCode));
						if (authCancelFlag) {
							// 認証処理中にキャンセルボタンを押下された場合
							cancelAuthProcess();
							return;
						}
						// A null result leaves the timer armed and connectionFlg false, so the
						// attempt ends through the timeout dialog.
						if (!isTimeout ) {
							if(result != null) {
								if(result.getResultCode() == AppIConstants.CONNECTION_SUCCESS) {
									Log.d(TAG, "認証成功");
									time.cancel();
									//認証成功時処理
									authenticationSuccess();
								} else {
									Log.d(TAG, "認証失敗");
									time.cancel();
									Message msg = new Message();
									Bundle data = new Bundle();
									String deviceName = appBase.getWifiConnection().getSmartPhoneInfo();
									String error = WifiConnectionUtil.checkErrorCode(result.getErrorCode(), deviceName);
									data.putString("errorMessage", error);
									data.putString("errorCode", String.valueOf(result.getErrorCode()));
									Throwable e = result.getThrowable_CR();
									if(e != null) {
										data.putSerializable("errorException",e);
									}
									msg.setData(data);
									handler.sendMessage(msg);

								}
								connectionFlg = true;
							}
						}
					}
					Log.d(TAG, "next end !!");
					return;
				} catch (Exception ex) {
					Log.e(TAG, "executeAuth error : " + ex);
					appBase.sendCrashReport(ex);
					if (authCancelFlag) {
						// 認証処理中にキャンセルボタンを押下された場合
						cancelAuthProcess();
						return;
					}
					// The attempt ends here: the timer stops and later attempts may start.
					cancelAuthProcess();
					Message msg = new Message();
					Bundle data = new Bundle();
					String error = WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR;
					data.putString("errorMessage", error);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		};
		AuthThread.start();
	}

	/**
	 * 認証成功時の処理.
	 */
	public void authenticationSuccess() {
		Log.d(TAG, "UploadStatusActivityへ遷移");
		Intent intent = new Intent(this, UploadStatusActivity.class);
		// The entered PIN is handed on to the upload screen as digitSerialNumber.
		intent.putExtra("digitSerialNumber", et.getText().toString());
		startActivity(intent);

		finish();

	}

	/**
	 * Error messages sent in this class end here on the main looper: from executeAuth, both
	 * workers, processAuthResult and TimeoutTask. A message without errorCode is read as 9999.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			dismissProgressDialogOnTouchOutside();
			Log.d(TAG, "***************** : " + msg.getData().get("errorMessage"));
			String wifiStatusForCrashReport = appBase.getWifiStatusForCrashReport();
			Integer.parseInt(msg.getData().getString("errorCode", "9999"));
			executeDialog(msg, wifiStatusForCrashReport);
		}
	};

	public void executeDialog(Message msg,String wifiStatus){

		String errMsg = msg.getData().get("errorMessage").toString();
		int errorCode = WifiIConstants.ERROR_CODE_UNKNOWN_ERROR;
		try {
			// Set first so a result arriving while the dialog is up is ignored; the next worker
			// start clears it.
			isTimeout = true;
			Throwable ex = (Throwable) msg.getData().get("errorException");
			// errorCode keeps ERROR_CODE_UNKNOWN_ERROR only when an exception occurs before this
			// parse.
			errorCode = Integer.parseInt(msg.getData().getString("errorCode", "9999"));
			// The connection is closed for each reported error; a non-zero error code from that
			// close replaces the specific text with the general error.
			result = appBase.getWifiConnection().closeConnection();
			if(ex != null) {
				appBase.sendCrashReport(ex, errorCode);
			}
			// 切断結果がエラーの場合は、エラーメッセージを一般エラーに変更する
			if( result.getErrorCode() != 0 ){
			 	errMsg = this.getResources().getString(R.string.msg_error_general);
			}
		} catch (Exception e) {
			// When the close or report fails, an empty message is swapped for the general error;
			// any non-empty one is kept.
			if(errMsg != null && "".equals(errMsg))
				 errMsg = this.getResources().getString(R.string.msg_error_general);
			Log.d(TAG, "***************** executeDialog error: " + e);
			appBase.sendCrashReport(e);
		} finally {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(errMsg);
			// Error 1003 offers Wi-Fi settings or a return to the image list instead of a single
			// OK.
			if ((errorCode == WifiIConstants.ERROR_CODE_1003)) {
				// Opens Wi-Fi settings without finishing this screen, so the user can come back
				// and retry.
				alertDialog.setPositiveButton(this.getResources().getString(R.string.button_ok_for_err1003),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								AuthenticationActivity.this.alertDialog.dismiss();
								Intent intent = new Intent();
							    intent.setAction(Settings.ACTION_WIFI_SETTINGS); // Wi-Fi設定（Wi-Fi画面へ遷移）
							    AuthenticationActivity.this.startActivity(intent);
								// Firebase Event
								FirebaseEvents.tapButton(AuthenticationActivity.this.getApplicationContext(),
										FirebaseEventsConstants.DialogTitle.ERROR,
										FirebaseEventsConstants.ButtonId.dialogOK,
										firebaseScreen);
							}
						});
				alertDialog.setNegativeButton(this.getResources().getString(R.string.button_cancel_for_err1003),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AuthenticationActivity.this.alertDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), SelectImageListActivity.class);
						AuthenticationActivity.this.startActivity(intent);
						finish();
						// Firebase Event
						FirebaseEvents.tapButton(AuthenticationActivity.this.getApplicationContext(),
								FirebaseEventsConstants.DialogTitle.ERROR,
								FirebaseEventsConstants.ButtonId.dialogCancelButotn,
								firebaseScreen);
					}
				});
			} else {
				// Firebase Event
				FirebaseEventsConstants.FlightMode mFlightMode = FirebaseEventsConstants.FlightMode.OFF;
				// The analytics event records whether airplane mode was on at the time of the
				// error.
				if(WifiScanUtil.isFlightModeEnabled(this)){
					mFlightMode = FirebaseEventsConstants.FlightMode.ON;
				}
				String id = null;
				totalCnt = appBase.getSelectImageList().size();
				String pin = et.getText().toString();
				// Logs the failed transmission with the error code, the number of selected images
				// and the PIN, with no id and a zero final value.
				FirebaseEvents.transmissionUpload(this.getApplicationContext(),
						FirebaseEventsConstants.TransmissionResult.Error, mFlightMode, id, String.valueOf(errorCode),
						totalCnt, pin, 0L);
				// Error 1101 keeps the user here: OK clears the PIN field for a new entry.
				if (errorCode == WifiIConstants.ERROR_CODE_1101) {
					alertDialog.setPositiveButton(this.getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									Editable editable = et.getEditableText();
									if (editable != null) {
										editable.clear();
									}
									AuthenticationActivity.this.alertDialog.dismiss();
									// Firebase Event
									FirebaseEvents.tapButton(AuthenticationActivity.this.getApplicationContext(),
											FirebaseEventsConstants.DialogTitle.ERROR,
											FirebaseEventsConstants.ButtonId.dialogOK,
											firebaseScreen);
								}
							});
				} else {
					// Any other code sends the user back to SelectImageListActivity and closes
					// this screen.
					alertDialog.setPositiveButton(this.getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AuthenticationActivity.this.alertDialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), SelectImageListActivity.class);
									AuthenticationActivity.this.startActivity(intent);
									finish();
									// Firebase Event
									FirebaseEvents.tapButton(AuthenticationActivity.this.getApplicationContext(),
											FirebaseEventsConstants.DialogTitle.ERROR,
											FirebaseEventsConstants.ButtonId.dialogOK,
											firebaseScreen);
								}
							});
				}
			}
			// Kept in the field because the button handlers dismiss it through
			// AuthenticationActivity.this.alertDialog; touches outside do not close it.
			this.alertDialog = alertDialog.create();
			this.alertDialog.setCanceledOnTouchOutside(false);
			this.alertDialog.show();
		}
	}


	/**
	 * Runs on the Timer's own thread, so it posts to handler to reach the main looper, which then
	 * sends the timeout message; the error text is fixed when the timer is armed.
	 */
	public class TimeoutTask extends TimerTask {
		private String errorMessage;
		public TimeoutTask(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("errorMessage", errorMessage);
					data.putString("errorCode", String.valueOf(WifiIConstants.ERROR_CODE_TIMEOUT_ERROR));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * [←]ボタンのイベント処理.<br>
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key down only; the event is still passed to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				cancelAuthProcess();
				result = appBase.getWifiConnection()
						.closeConnection();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SelectImageListActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * プログレスダイアログの表示(戻るキーでキャンセル可、ダイアログ外タッチではキャンセル不可).
	 */
	public void createProgressDialogOnTouchOutside(Context context, String msg) {

		// The builder uses this activity, not the context argument.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.progressbar_dialog, null);
		TextView message = (TextView) dialogView.findViewById(R.id.message);
		message.setText(msg);
		dialog.setView(dialogView);
		pDialogOnTouchOutside = dialog.create();
		// Back closes the dialog and fires the cancel listener below; touches outside do nothing.
		pDialogOnTouchOutside.setCancelable(true);
		pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
		pDialogOnTouchOutside.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (scanningFlag) {
					// スキャン処理中にキャンセルボタンを押下された場合
					// スキャンの完了を待ち、スキャン完了の後で、認証処理を中断する
					authCancelFlag = true;
					return;
				}
				// A false connectionFlg means a worker marked an attempt as running: the
				// connection is closed, the thread interrupted, and authCancelFlag lets the worker
				// end without an error dialog. Before Android 10 that worker calls
				// cancelAuthProcess itself.
				if (!connectionFlg) {
					result = appBase.getWifiConnection().closeConnection();// コネクションの切断
					AuthThread.interrupt();
					AuthThread = null;

					authCancelFlag = true;
					// From Android 10 the worker has already returned and no result follows the
					// closed connection, so the attempt ends here.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						cancelAuthProcess();
					}
				}
			}
		});
		pDialogOnTouchOutside.show();
	}
	/**
	 * プログレスダイアログを閉じる.
	 */
	public void dismissProgressDialogOnTouchOutside() {
		// Null check and reset make repeated calls harmless, e.g. from both the handler and
		// onDestroy.
		if (this.pDialogOnTouchOutside != null) {
			this.pDialogOnTouchOutside.dismiss();
			this.pDialogOnTouchOutside = null;
		}
	}
	/**
	 * 機内モード有効無効のアラートダイアログを表示する.
	 * @param context
	 * @param message
	 */

	public void openDialogForSmartWifiSetup(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(this.getResources().getString(R.string.button_setup),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag makes onResume retry authentication when the user returns from
						// airplane-mode settings.
						if( !SmartWifiFlag ) {
							SmartWifiFlag = true;
						}
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(this.getResources().getString(R.string.button_setup_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining retries authentication at once with the current field text.
						executeAuth(et.getText().toString());
					}
				});
		builder.create().show();
	}

	/**
	 * コンソール認証処理をキャンセルする
	 */
	private void cancelAuthProcess() {
		// Leaves the timer alone when none is armed, which happens after an earlier reset.
		if (time != null) {
			// タイムアウトカウントのキャンセル処理
			time.cancel();
			time.purge();
			time = null;
		}
		// Frees the way for a new attempt and consumes any pending cancel request.
		connectionFlg = true;
		authCancelFlag = false;
	}

	/**
	 * Timer task that opens UploadStatusActivity without the PIN extra and finishes this screen.
	 */
	class UploadTask extends TimerTask {
		@Override
		public void run() {
			Intent intent = new Intent(AuthenticationActivity.this, UploadStatusActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
