/*
 * Sends the user to a screen each time it resumes: it reads the name of the topmost screen
 * recorded in appBase's history and starts the matching activity, or the start screen when no
 * history is recorded. It has no layout of its own, only a full-screen, untitled window. onCreate
 * publishes the instance through the static activity field, and onNewIntent keeps the delivered
 * intent in a field and raises a flag.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import jp.co.elsadex.ocneo_wifi.ActivityBase;
import jp.co.elsadex.ocneo_wifi.AppIConstants;

public class DispatchActivity extends ActivityBase
{
	private final String TAG = this.getClass().toString();

	public static Activity activity = null;

	private Intent intent = null;
	private boolean onNewIntentCalled = false;
	private PendingIntent mPendingIntent;
	private String[][] mTechLists;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");

		// The static reference is set before super.onCreate, so it already points at this instance
		// while the base class's onCreate runs.
		activity = this;
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is added to the window, which is
		// why this stays in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();

		String topActivity = appBase.getTopActivityHistory();

        // 遷移先のアクティビティをスタック最上段のアクティビティから判別する
        Intent nextIntent = null;
        // An empty history means a fresh launch, so the start screen is chosen.
        if(topActivity == null){
			nextIntent = new Intent(this,StartAppActivity.class);
		} else if(topActivity.equals(AppIConstants.SELECT_IMAGE_LIST_ACTIVITY)){
			nextIntent = new Intent(this,SelectImageListActivity.class);
		} else if(topActivity.equals(AppIConstants.AUTHENTICATION_ACTIVITY)){
			nextIntent = new Intent(this,AuthenticationActivity.class);
		} else if(topActivity.equals(AppIConstants.UPLOAD_STATUS_ACTIVITY)){
			nextIntent = new Intent(this,UploadStatusActivity.class);
		}

		// The dispatch runs on every resume, so each return to this activity starts the screen for
		// the current top of the history again.
		startActivity(nextIntent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		Log.d(TAG, "onPause");
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Log.d(TAG, "onNewIntent");
		this.intent = intent;
		onNewIntentCalled = true;
	}
}
