/*
 * Start screen: on create it checks free memory and shows a warning when it is low, then requests
 * runtime permissions. Whatever the user answers, after a fixed delay it opens
 * SelectImageListActivity with APPLICATION_START set and finishes itself. Leaving the screen
 * finishes it, and the back key ends the whole process. It also overrides two base-class hooks, a
 * cancelable progress dialog and an error dialog, and both close the Wi-Fi connection and lead to
 * the same next screen.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.ocneo_wifi.ActivityBase;
import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants.ButtonId;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants.DialogTitle;

public class StartAppActivity extends ActivityBase
{
	private final String TAG = this.getClass().toString();

	private Thread th = null;
	private AlertDialog alertDialog = null;
	private AlertDialog pDialogOnTouchOutside = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.startapp);

		// The start screen stays in portrait whatever the device orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// When memory is low, the permission request waits until the user confirms the warning
		// with OK.
		if (isLowMemory())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(StartAppActivity.this);
			builder.setMessage(getString(R.string.msg_warn_memory));
			builder.setPositiveButton(getResources().getString(R.string.button_ok), new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					requestOsPermission();

					FirebaseEvents.tapButton(getApplicationContext(),
											 DialogTitle.MEMORY_WARNING,
											 ButtonId.dialogOK, null);
				}
			});
			AlertDialog medialog = builder.create();
			// Back does not close it either: only OK goes on to the permission request.
			medialog.setCancelable(false);
			medialog.setCanceledOnTouchOutside(false);
			medialog.show();
			// Any progress dialog held by dialogCreator is closed so only the warning stays on
			// screen.
			dialogCreator.dismissProgressDialog();
		} else
		{
			requestOsPermission();
		}
	}

	private void requestOsPermission()
	{
		List<String> permissions = new ArrayList<>();
		// From API 33, image reads need READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE, and
		// notifications need a runtime grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			// API 33 以降
			permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
			permissions.add(Manifest.permission.POST_NOTIFICATIONS);
		}
		else
		{
			// API 32 以前
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
		{
			// API 29 以降であれば位置情報のパミッションを追加する
			// P = 28
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		// Request code 0 is the one onRequestPermissionsResult acts on. For example, API 34 asks
		// for three permissions, API 30 for two (storage and location), and API 28 for storage
		// alone.
		requestPermissions(permissions.toArray(new String[permissions.size()]), 0 );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		switch ( requestCode )
		{
			// The next screen opens whether the permissions were granted or denied.
			case 0 :
			{
				// どのような結果が来ても処理をおこなう
				moveNextActivity();
				break;
			}
			default :
			{
				break;
			}
		}
	}

	private void moveNextActivity(){
		// The move is delayed by START_APPLICATION_INTERVAL on the main looper, so the start
		// screen stays visible for that long.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// onStop has finished the screen when the user left; the next start shows it again.
				if (isFinishing())
				{
					return;
				}
				// アプリ起動
				Log.d(TAG, "startActivity SelectImageListActivity");

				Intent intent = new Intent(StartAppActivity.this, SelectImageListActivity.class);
				intent.putExtra(AppIConstants.APPLICATION_START, true);
				startActivity(intent);
				finish();
			}
		}, AppIConstants.START_APPLICATION_INTERVAL);
	}

	/**
	 * Returns total RAM in bytes, read from the MemTotal line of /proc/meminfo, or 0 when the read
	 * fails.
	 */
	private long getRamTotalMemorySize()
	{
		String fileName = "/proc/meminfo";
		long ramTotalSize = 0;

		Process process = null;
		BufferedReader in = null;
		try
		{
			process = Runtime.getRuntime().exec("cat " + fileName);
			in = new BufferedReader(
							new InputStreamReader(process.getInputStream(), Charset.defaultCharset()), 1024);
			while (true)
			{
				String _tmpString = in.readLine();
				if(_tmpString == null){
					break;
				}
				if(_tmpString.contains("MemTotal:"))
				{
					// Lowercasing lets the unit checks below match "kB", "KB" or "kb" alike.
					_tmpString = _tmpString.toLowerCase(Locale.ENGLISH);
					// Deleting every non-digit leaves only the number. For example, "memtotal:
					// 3809012 kb" becomes 3809012.
					ramTotalSize = Long.parseLong(_tmpString.replaceAll("\\D+", "")) * 1;
					// The greedy pattern removes everything up to the last run of spaces, leaving
					// the last word as the unit, so "kb" becomes 3809012 × 1024 = 3900428288 bytes
					// below.
					String unitStr = _tmpString.replaceAll("^.+ +", "");
					if(unitStr != null)
					{
						if (unitStr.startsWith("k"))
						{
							ramTotalSize = 1024 * ramTotalSize;
						}
						else if (unitStr.startsWith("m"))
						{
							ramTotalSize = 1024 * 1024 * ramTotalSize;
						}
						else if (unitStr.startsWith("g"))
						{
							ramTotalSize = 1024 * 1024 * 1024 * ramTotalSize;
						}
					}

					break;
				}
			}

		}
		catch (IOException e)
		{
			LogUtil.e(TAG, "totalMemory get error!! : " + e);
			appBase.sendCrashReport(e);
			// A failed read reports 0, which makes the low-memory limit in isLowMemory 0 as well.
			ramTotalSize = 0;
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					LogUtil.e(TAG, "totalMemory close error!! : " + e);
					appBase.sendCrashReport(e);
				}
			}
			// Ends the cat process and closes its other streams.
			if (process != null)
			{
				process.destroy();
			}
		}

		return ramTotalSize;
	}

	/**
	 * Memory counts as low when what is available, minus this app's native heap and used Java
	 * heap, is below a tenth of total RAM. For example, with 4000000000 total, the limit is
	 * 400000000; with 600000000 available, 50000000 native and 30000000 Java, 520000000 is left,
	 * so it is not low.
	 */
	private boolean isLowMemory()
	{
		ActivityManager actManager;
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

		long totalMemory = getRamTotalMemorySize();
		long upperMemSize = (totalMemory / 10);
		long leftMemSize = 0;

		actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		actManager.getMemoryInfo(memInfo);

		long availSize = memInfo.availMem;
		long nativeSize = Debug.getNativeHeapAllocatedSize();
		long dalvikSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		leftMemSize = (availSize - (nativeSize + dalvikSize));

		Log.d(TAG, "***************** upperMemSize:" + upperMemSize + "/leftMemSize:" + leftMemSize);
		return (leftMemSize < upperMemSize);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop()");
		if (th != null)
			th.interrupt();
		// Finishing on stop means a user who leaves during the start delay sees this screen fresh
		// on the next launch, and the pending move then does nothing.
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back is handled on key release: the task goes to the background and the process is
		// killed instead of only closing this screen.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
			return true;
		}
		else
		{
			Log.d("HelloAndroid", "Activity");
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void createProgressDialogOnTouchOutside(Context context, String message)
	{
		AlertDialog.Builder progressBuilder = new AlertDialog.Builder(StartAppActivity.this);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View progressDialogView = inflater.inflate(R.layout.progressbar_dialog, null);

		((TextView) progressDialogView.findViewById(R.id.message)).setText(message);

		progressBuilder.setView(progressDialogView);
		pDialogOnTouchOutside = progressBuilder.create();
		pDialogOnTouchOutside.setCancelable(true);
		pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
		// Back cancels the dialog, and cancelling closes the Wi-Fi connection. The next screen
		// opens only if the close succeeds; otherwise the screen stays and the error is logged.
		pDialogOnTouchOutside.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				result = appBase.getWifiConnection().closeConnection();
				if(result.getResultCode() == AppIConstants.CONNECTION_SUCCESS)
				{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SelectImageListActivity.class);
					intent.putExtra(AppIConstants.APPLICATION_START, true);
					startActivity(intent);
					finish();
				}
				else
				{
					LogUtil.e(TAG, "CloseConnection error !! " + result.getErrorMessage());
				}
			}
		});
		pDialogOnTouchOutside.show();
	}

	@Override
	public void dismissProgressDialogOnTouchOutside()
	{
		if (pDialogOnTouchOutside != null)
		{
			pDialogOnTouchOutside.dismiss();
			pDialogOnTouchOutside = null;
		}
	}

	@Override
	public void executeDialog(String msg)
	{
		try
		{
			// isTimeout and result are base-class state, set here before the dialog is built.
			isTimeout = true;
			result = appBase.getWifiConnection().closeConnection();
			// Any error code other than ERROR_CODE replaces the given message with the general
			// error text.
			if (result.getErrorCode() != AppIConstants.ERROR_CODE)
				msg = this.getResources().getString(R.string.msg_error_general);
		}
		catch (Exception e)
		{
			// After an exception, only an empty message is replaced with the general text; any
			// other message is kept.
			if (msg != null && "".equals(msg))
			{
				msg = this.getResources().getString(R.string.msg_error_general);
			}
			Log.d(TAG, "***************** executeDialog error: " + e);
			appBase.sendCrashReport(e);
		}
		finally
		{
			// Built in finally, so the error dialog is shown whether closeConnection returned or
			// threw.
			AlertDialog.Builder builder = new AlertDialog.Builder(StartAppActivity.this);
			builder.setMessage(msg);
			builder.setPositiveButton(getResources().getString(R.string.button_ok), new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// OK closes the dialog and goes on to SelectImageListActivity with
					// APPLICATION_START set, the same as a normal start.
					alertDialog.dismiss();

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SelectImageListActivity.class);
					intent.putExtra(AppIConstants.APPLICATION_START, true);
					startActivity(intent);
					finish();
				}
			});

			alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}
}
