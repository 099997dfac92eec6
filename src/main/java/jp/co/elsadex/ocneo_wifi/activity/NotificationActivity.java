/*
 * Shows notification images downloaded from a fixed list of URLs, each URL filling the image view
 * at the same index, with a wait dialog open while they load. Each resume hides the views, stops
 * any earlier DownloadThread and starts a new one. That thread reads the URLs in order in the
 * background and posts each bitmap to the main thread through handler. It then posts whether any
 * image arrived and closes the dialog. Cancelling the dialog or pressing the back button finishes
 * the screen, which sets the thread's cancel flag, and onPause drops the drawn images.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jp.co.elsadex.ocneo_wifi.ActivityBase;
import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants.ButtonId;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants.FirebaseScreen;

public class NotificationActivity extends ActivityBase
{
	private final String TAG = "NotificationActivity";

	//レイアウトイラスト
	private final ArrayList<ImageView> notifications = new ArrayList<ImageView>();
	private TextView noNotificationText;
	private DownloadThread downloadThread;

	private final String urls[] = AppIConstants.Notification.URL;

	/**
	 * The wait dialog now showing, or null; dismissWaitCircle resets it to null so a second
	 * dismiss does nothing.
	 */
	private AlertDialog waitCircle;

	
	/**
	 * Bound to the main looper, so runnables posted from the download thread change views on the
	 * UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.notification_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarbutton);
		//ナビゲーションバー背景
		RelativeLayout navi = (RelativeLayout)findViewById(R.id.navibar2);
		navi.setBackgroundResource(R.drawable.android_bg_bar2);

		//ナビゲーションバー　タイトル
		TextView title = (TextView)findViewById(R.id.title_root_button);
		title.setText(R.string.title_notification);
		
		//ナビゲーションバー　戻るボタン
		final Button back = (Button)findViewById(R.id.button_back);
		back.setVisibility(View.VISIBLE);
		back.setText(getResources().getString(R.string.button_notification_back));

		//ナビゲーションバー　戻るボタンのリスナ
		OnClickListener onClickListenerBack = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();

				FirebaseEvents.tapButton(getApplicationContext(),
										 null,
										 ButtonId.Back,
										 FirebaseScreen.Notification);
			}
		};
		back.setOnClickListener(onClickListenerBack);

		//レイアウトイラスト
		notifications.add((ImageView)findViewById(R.id.notification_image01));
		notifications.add((ImageView)findViewById(R.id.notification_image02));
		notifications.add((ImageView)findViewById(R.id.notification_image03));
		noNotificationText = (TextView)findViewById(R.id.no_notification_text);
	}

	@Override
	public void finish()
	{
		Log.d(TAG, "finish()");
		// Stops the download loop without waiting for it: a read already in progress may hang on
		// an unreachable server, and the main thread must not block on it. A stopped loop posts no
		// further result; an image it still posts only fills a view of the closed screen.
		downloadThread.stopThread();
		super.finish();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume()");
		super.onResume();

		// Every view is hidden first, so an image only reappears once the new load has posted it.
		initializeVisibility();

		// A fresh thread is started on every resume, so the images are reloaded each time the
		// screen returns; a load still running from before is stopped and its wait circle closed.
		if (downloadThread != null)
		{
			downloadThread.stopThread();
		}
		dismissWaitCircle();
		downloadThread = new DownloadThread();
		downloadThread.start();
		// The dialog is shown after the thread starts, yet the thread's closing dismiss still
		// comes later: it is posted to the main looper and cannot run until onResume returns.
		showWaitCircle();

		FirebaseEvents.screenView(this, FirebaseScreen.Notification);
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause()");
		super.onPause();

		// The bitmaps are released whenever the screen leaves the foreground; the next onResume
		// downloads them again.
		for (int i = 0; i < notifications.size(); i++)
		{
			//リソースの解放
			notifications.get(i).setImageDrawable(null);
		}
	}

	private void initializeVisibility()
	{
		for (int i = 0; i < notifications.size(); i++)
		{
			notifications.get(i).setVisibility(View.INVISIBLE);
		}
		noNotificationText.setVisibility(View.INVISIBLE);
	}

	private void showWaitCircle()
	{
		Log.d(TAG, "showWaitCircle()");

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View progressDialogView = inflater.inflate(R.layout.progressbar_dialog, null);
		((TextView)progressDialogView.findViewById(R.id.message)).setText(getResources().getString(R.string.msg_notification_image_progress));

		AlertDialog.Builder waitCircleBuilder = new AlertDialog.Builder(this);
		waitCircleBuilder.setView(progressDialogView);
		waitCircle = waitCircleBuilder.create();
		// Cancelable but not by an outside touch, so only the back key cancels it, and that closes
		// the whole screen.
		waitCircle.setCancelable(true);
		waitCircle.setCanceledOnTouchOutside(false);
		waitCircle.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});
		waitCircle.show();
	}
	
	private void dismissWaitCircle()
	{
		Log.d(TAG, "dismissWaitCircle()");
		if(waitCircle == null)
		{
			return;
		}
		
		waitCircle.dismiss();
		waitCircle = null;
	}

	class DownloadThread extends Thread
	{
		/**
		 * Volatile so the flag written by stopThread on the main thread is seen by the loop on
		 * this thread.
		 */
		private volatile boolean isCancelled = false;

		public void stopThread()
		{
			isCancelled = true;
		}

		@Override
		public void run()
		{
			Log.i(TAG, "Read notification images START");

			boolean noImages = true;
			for (int i = 0; i < urls.length; i++)
			{
				// Checked once before each URL, so a read that has already started still completes
				// and its image is still posted.
				if(this.isCancelled)
				{
					Log.i(TAG, "Read notification images CANCELED");
					return;
				}

				// readImage returns null when the read fails, and that null is still posted below.
				final Bitmap image = readImage(urls[i]);

				// The anonymous Runnable needs an unchanging copy of the loop index.
				final int finalI = i;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A null bitmap clears the view, which is then made visible with nothing
						// drawn.
						notifications.get(finalI).setImageBitmap(image);
						notifications.get(finalI).setVisibility(View.VISIBLE);
					}
				});

				// noImages stays true only when every URL gave null; with three URLs that all
				// fail, the "no notification" text is shown.
				if(image != null)
				{
					noImages = false;
				}
			}

			// Checked again after the last read so a stopped load posts no final result and leaves
			// the dialog alone.
			if(this.isCancelled)
			{
				Log.i(TAG, "Read notification images CANCELED");
				return;
			}

			final boolean finalIsNoNotification = noImages;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					noNotificationText.setVisibility(finalIsNoNotification ? View.VISIBLE : View.INVISIBLE);
					dismissWaitCircle();
				}
			});

			Log.i(TAG, "Read notification images END");
		}

		private Bitmap readImage(String url)
		{
			Bitmap bmp = null;
			InputStream in;
			try
			{
				URL imgUrl = new URL(url);
				URLConnection connection = imgUrl.openConnection();
				// The read timeout limits how long each read from the connection may block waiting
				// for data.
				connection.setReadTimeout(AppIConstants.Notification.READ_TIMEOUT);
				in = connection.getInputStream();
				// decodeStream returns null when the data is not a decodable image, so such a URL
				// counts the same as a failed download.
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			} catch (MalformedURLException e)
			{
				Log.w(TAG, "MalformedURLException occurred" + e);
			} catch (IOException e)
			{
				Log.w(TAG, "IOException occurred" + e);
			}
			// Null after a malformed URL, an I/O error or undecodable data.
			return bmp;
		}
	}
}
