/*
 * Shows the device's photos, plus photos copied from Google Photos, and lets the user check up to
 * 300 of them before moving on to AuthenticationActivity. Every onResume checks location and
 * storage permissions, then loads the full list on a worker thread. The worker posts to a
 * main-thread handler, which calls setLayoutView to build one of three layouts: a date-grouped
 * calendar grid, a list of albums (one per parent directory), or the grid of one album. The fields
 * layoutType and selectedAlbumURI decide which layout is built, so the tab and button handlers set
 * them first and then call onResume. Check state lives in each Photo's check flag and in
 * numOfChecked; saveSelectedImageList copies the checked URIs to appBase, and the next load
 * restores the checks from that list.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.elsadex.iah.ErrorCodeIConstants;
import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.iah.storage_access.StorageAccess;
import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.iah.storage_access.item.PhotoData;
import jp.co.elsadex.ocneo_wifi.ActivityBase;
import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.WiPriErrorCode;
import jp.co.elsadex.ocneo_wifi.asset.StringAssetLoader;
import jp.co.elsadex.ocneo_wifi.async.LoadLibraryExecutor;
import jp.co.elsadex.ocneo_wifi.dialog.OssLicenseDialog;
import jp.co.elsadex.ocneo_wifi.dialog.PhotoPreviewDialog;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEvents;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants.ButtonId;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants.DialogTitle;
import jp.co.elsadex.ocneo_wifi.firebaseevents.FirebaseEventsConstants.FirebaseScreen;
import jp.co.elsadex.ocneo_wifi.utility.DateFormatConvert;
import jp.co.elsadex.ocneo_wifi.utility.DialogCreator;
import jp.co.elsadex.ocneo_wifi.utility.FirebaseUtil;
import jp.co.elsadex.ocneo_wifi.utility.GooglePhotosUtils;
import jp.co.elsadex.ocneo_wifi.utility.ImageUtil;
import jp.co.elsadex.ocneo_wifi.utility.LocaleUtils;
import jp.co.elsadex.ocneo_wifi.view.AlbumDetailView;
import jp.co.elsadex.ocneo_wifi.view.AlbumListView;
import jp.co.elsadex.ocneo_wifi.view.CalendarListView;
import jp.co.elsadex.ocneo_wifi.view.ErrorDialog;
import jp.co.elsadex.ocneo_wifi.view.ExGridView;
import jp.co.elsadex.ocneo_wifi.view.FillerPhoto;
import jp.co.elsadex.ocneo_wifi.view.GooglePhotoAlbumDetailView;
import jp.co.elsadex.ocneo_wifi.view.LocalAlbumDetailView;
import jp.co.elsadex.ocneo_wifi.view.ThumbnailImageView;

/**
 * Acts as its own scroll listener, so every grid it builds reports scroll-state changes here,
 * where deferred thumbnails are loaded.
 */
public class SelectImageListActivity extends ActivityBase implements OnScrollListener {
	private final String TAG = getClass().toString();

	/**
	 * Request codes that onActivityResult dispatches on. The location-settings code is passed only
	 * from upload; onResume passes 0, so coming back from settings there only triggers the usual
	 * reload.
	 */
	private final int DEVICE_LOCATION_SETTING_RESULT = 10;
	private final int REQUEST_PHOTO_FROM_GOOGLE_PHOTOS = 20;

	/**
	 * Values for layoutType; setLayoutView branches on them, and finish stores them through the
	 * sentinel URIs below.
	 */
	private static final int LAYOUT_TYPE_CALENDAR = 0;
	private static final int LAYOUT_TYPE_ALBUM_LIST = 1;
	private static final int LAYOUT_TYPE_ALBUM_DETAIL = 2;
	/**
	 * Static, so the photo-count analytics event is sent once per process, not once per activity
	 * instance or per reload.
	 */
	private static boolean shouldLogImagesCountToGA = true;
	/**
	 * Sentinel values written into appBase's selected-album slot to remember the calendar or
	 * album-list tab; onCreate turns them back into a layoutType. Any other non-null value is
	 * taken as an album directory path.
	 */
	private static final String DUMMY_URI_CALENDAR = "___dummy_date_uri___";
	private static final String DUMMY_URI_ALBUM_LIST = "___dummy_album_uri___";

	/**
	 * Every photo that was loaded, sorted with StorageAccess.LibraryImageComparator. The worker
	 * thread replaces it, and it is only read on the main thread after the handler message
	 * arrives.
	 */
	private ArrayList<Photo> imageList;
	/**
	 * The footer's child views, captured once in onCreate so that setFooter can remove them and
	 * add back either two or all four.
	 */
	private ArrayList<View> footerItemList;
	/**
	 * Paths that ImageUtil.checkImagePixel rejected. The same list is stored through
	 * appBase.setLowPixelImageList, so rejections persist across reloads and are not checked
	 * again.
	 */
	private List<String> filePath_LP;
	private ContentResolver cr;
	private Button btn_upload;
	private Button btn_clear;
	private AlertDialog alertDialog;

	/**
	 * Number of checked photos. It is recomputed from the saved selection on each load and changed
	 * by taps and select-all, which stop it at 300.
	 */
	private int numOfChecked;
	private ArrayList<String> sList;
	/**
	 * True while a grid is being dragged or flung; getView then shows only the placeholder, and
	 * the idle branch of onScrollStateChanged loads the real thumbnails.
	 */
	private boolean isBusy;
	/**
	 * Set by the back key so that the next finish() asks for confirmation and exits the app
	 * instead of just closing this screen.
	 */
	private boolean exitFlg = false;
	private boolean isStartApplication = false;
	private boolean isStartApplicationGA = false;
	private float scale;
	/**
	 * Layout to build on the next setLayoutView. Buttons change it and then call onResume to
	 * rebuild the screen.
	 */
	private int layoutType = LAYOUT_TYPE_CALENDAR;
	/**
	 * Absolute path of the parent directory shown in the album-detail layout; null when no album
	 * is open. It is also the filter selectAll uses.
	 */
	private String selectedAlbumURI = null;
	private AlertDialog pDialogOnTouchOutside;
	private Button btn_calendar = null;
	private Button btn_album = null;
	private Drawable defaultImage;
	/**
	 * Grid scroll positions recorded when scrolling stops and restored with setSelection on
	 * rebuild; -1 means no position has been recorded yet.
	 */
	private int grid_pos_calendar = -1;
	private int grid_pos_album = -1;
	private View rootLayout = null;
	private View menuButton = null;
	private View menuView = null;
	private View ossLicenseButton = null;
	private View closeMenuButton = null;
	/**
	 * Set when the update dialog is shown, so that the onResume that follows returns early and no
	 * permission dialog or photo load starts beneath it.
	 */
	private boolean verUpgradeFlag = false;

	LoadLibraryExecutor loadLibraryExecutor;

	FirebaseScreen firebaseScreen = null;

	/**
	 * Per-folder photo counts filled by getAlbumImageCount, used only for the one-time analytics
	 * event.
	 */
	int albumScreenshotCount = 0;
	int albumCameraCount = 0;
	int albumFavouritesCount = 0;
	int albumMyAlbumCount = 0;
	int totalImages = 0;

	/**
	 * The running load thread. onResume refuses to start a second one while it is alive, and the
	 * handler clears it when the result arrives.
	 */
	Thread imageLoadThread = null;
	
	/**
	 * Created in onCreate; long-press listeners post the photo path to it to open a preview.
	 */
	private Handler thumbnailLongClickHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// A custom title feature must be requested before setContentView; setFeatureInt below can
		// only be called after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.librarygrid);

		// display for portrait mode only
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarbutton);

		RelativeLayout footer = (RelativeLayout) findViewById(R.id.navibar2);
		footer.setBackgroundResource(R.drawable.android_bg_bar2);
		// Placeholder drawable shown in every thumbnail cell until its bitmap is cached.
		defaultImage = getResources().getDrawable(R.drawable.android_others_disconnected_s, getApplicationContext().getTheme());
		btn_upload = (Button)findViewById(R.id.button_upload);
		btn_clear = (Button)findViewById(R.id.button_clear);
		cr = getContentResolver();

		// The launch extra is kept twice: isStartApplication is cleared on the first onResume,
		// while isStartApplicationGA keeps the value.
		isStartApplication = getIntent().getBooleanExtra("application_start",false);
		isStartApplicationGA = isStartApplication;
		if(isStartApplication){
			showToastWhenStartedApplication();
			
		}
		scale = getApplicationContext().getResources().getDisplayMetrics().density;
		btn_calendar = (Button)findViewById(R.id.button_calendar);
		// The tab buttons stay disabled until setLayoutView has built a layout and enabled the tab
		// that is not current.
		btn_calendar.setEnabled(false);
		btn_album = (Button)findViewById(R.id.button_album);
		btn_album.setEnabled(false);

		footerItemList = new ArrayList<View>();
		ViewGroup layout = (ViewGroup)findViewById(R.id.footer_drawarea);
		// Captures the footer buttons in XML order; setFooter relies on indexes 0 to 3.
		for(int lp = 0; lp < layout.getChildCount(); lp++){
			View child_view = layout.getChildAt(lp);
			footerItemList.add(child_view);
		}

		// Restores the last tab. Null gives the album list. The calendar sentinel gives the
		// calendar. A fresh app start or the album sentinel gives the album list. Any other value
		// reopens that album; for example, a saved "/sdcard/DCIM/Camera" opens album detail for
		// that folder, unless this is an app start.
		String tempURI = appBase.getSelectedAlbumURI();
		if(tempURI == null) {
			layoutType = LAYOUT_TYPE_ALBUM_LIST;
			selectedAlbumURI = null;
		} else if(DUMMY_URI_CALENDAR.equals(tempURI)) {
			layoutType = LAYOUT_TYPE_CALENDAR;
			selectedAlbumURI = null;
		} else if(isStartApplication || DUMMY_URI_ALBUM_LIST.equals(tempURI)) {
			layoutType = LAYOUT_TYPE_ALBUM_LIST;
			selectedAlbumURI = null;
		} else {
			layoutType = LAYOUT_TYPE_ALBUM_DETAIL;
			selectedAlbumURI = tempURI;
		}

		rootLayout = findViewById(R.id.layout_root);
		menuButton = findViewById(R.id.button_menu);
		menuButton.setVisibility(View.VISIBLE);

		menuView = findViewById(R.id.menu_area);
		ossLicenseButton = findViewById(R.id.button_oss_license);
		ossLicenseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.License,
						firebaseScreen);
				onOssLicenseButtonClicked(view);
			}
		});
		View notificationButton = findViewById(R.id.button_notification);
		// The notification entry is offered only when LocaleUtils reports Japanese.
		if(!LocaleUtils.isJapanese()) {
			// Hide Notification
			notificationButton.setVisibility(View.GONE);
		}
		closeMenuButton = findViewById(R.id.button_menu_close);
		closeMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Cancel,
						firebaseScreen);
				switchMenuVisibility(false);
			}
		});

		// Notification Button
		findViewById(R.id.button_notification).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Notification,
						firebaseScreen);
				onNotificationButtonClicked(view);
			}
		});
		
		//Privacy Policy Button
		findViewById(R.id.button_privacy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.PrivacyPolicy,
						firebaseScreen);
				onPrivacyButtonClicked(view);
			}
		});

		//Terms of Use Button
		findViewById(R.id.button_terms).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.TermOfUse,
						firebaseScreen);
				onTermsButtonClicked(view);
			}
		});

		// Each preview it opens takes the content-view size at that time.
		thumbnailLongClickHandler = new ThumbnailImageLongClickHandler(this);

		// Runs after all views are bound, because the dialog's buttons may call exitMain or
		// onResume.
		showUpdateDialogIfNecessary();
	}

	/**
	 * Reads Firebase Remote Config. It shows the update dialog only when the required flag is
	 * true, all three strings are non-empty, compareVersion(current, latest) returns -1, and
	 * compareVersion(supportBaseOS, device OS release) also returns -1.
	 */
	private void showUpdateDialogIfNecessary() {
		// Obtains the singleton if appBase has not yet stored one, so the getBoolean call below
		// never sees null.
		if(appBase.mFirebaseRemoteConfig == null) { // Protection for null object.
			appBase.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		}
		boolean flag = appBase.mFirebaseRemoteConfig.getBoolean("update_required_flag");
		if(flag) {
			try {
				final String latestVersion = appBase.mFirebaseRemoteConfig.getString("update_newest_version");
				final String storeURL = appBase.mFirebaseRemoteConfig.getString("update_store_url");
				String supportBaseOS = appBase.mFirebaseRemoteConfig.getString("update_support_os_version");
				// Any missing or empty config value skips the dialog entirely rather than
				// comparing with partial data.
				if(latestVersion == null || latestVersion.length() == 0 || storeURL == null || storeURL.length() == 0 || supportBaseOS == null || supportBaseOS.length() == 0) {
					return;
				}
				
				// Current App Version (ex:3.0.3)
		       	String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		       	// ex:3.0.3 -> 03000300
				currentVersion = FirebaseUtil.convertAppVersion(currentVersion);
		       	// Current OS Version (ex:8.1)
		       	String currentOSVersion = Build.VERSION.RELEASE;

				if((FirebaseUtil.compareVersion(currentVersion, latestVersion) == -1) && (FirebaseUtil.compareVersion(supportBaseOS, currentOSVersion) == -1)) {
					showForceUpdateDialog(storeURL, appBase.mFirebaseRemoteConfig.getBoolean("update_force_flag"));
					// Set after show(), so the onResume that follows onCreate returns without
					// loading photos while the dialog is up.
					verUpgradeFlag = true;
				} else {
					return;
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "exception in checkForceUpdate()");
				return;
			}
		}
	}

	/**
	 * In forced mode both buttons end the app: update opens the store and then exits, cancel
	 * exits. Otherwise update only opens the store, and "later" calls onResume to do the load that
	 * verUpgradeFlag skipped.
	 */
	private void showForceUpdateDialog(final String storeURL, boolean forceUpdate) {
		AlertDialog alertDialog = new AlertDialog.Builder(SelectImageListActivity.this)
				.setTitle(R.string.update_alert_title)
				.setMessage(R.string.update_alert_message)
				.setPositiveButton(R.string.update_btn,
					forceUpdate ?
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.UPDATE_DIALOG, ButtonId.dialogUpdate,
										firebaseScreen);
								dialog.dismiss();
								redirectStore(storeURL);
								exitMain();
							}
						}
					:
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.UPDATE_DIALOG, ButtonId.dialogUpdate,
										firebaseScreen);
								dialog.dismiss();
								redirectStore(storeURL);
							}
						}
				)
				.setNegativeButton(forceUpdate ? R.string.update_cancel_btn : R.string.update_later_btn,
					forceUpdate ?
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.UPDATE_DIALOG, ButtonId.dialogUpdateCancel,
										firebaseScreen);
								dialog.dismiss();
								exitMain();
							}
						}
					:
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.UPDATE_DIALOG, ButtonId.dialogUpdateLater,
										firebaseScreen);
								dialog.dismiss();
								onResume();
							}
						}
				).create();
		// Not cancelable, so back cannot dismiss it and leave the screen without a photo load.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Open the store page.
	 */
	private void redirectStore(String updateURL) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateURL));
		// NEW_TASK makes the store open in its own task, apart from this app's back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Shows the long-tap hint as a custom-layout toast pinned to the top, pushed down by 20% of
	 * the screen height through the vertical margin.
	 */
	private void showToastWhenStartedApplication() {

		String toastMessage = getResources().getString(R.string.msg_long_tap_guide);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.start_application_info,null);
		TextView text = (TextView) layout.findViewById(R.id.toast_view);
		text.setText(toastMessage);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setMargin(0.0f, 0.2f);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void onResume(){
		super.onResume();
		// The menu overlay is always hidden, even when the update flag makes this call return
		// early.
		switchMenuVisibility(false);
		if(verUpgradeFlag) {
			verUpgradeFlag = false;
			return;
		}
		Log.d(TAG, "onResume()");

		// Empties the scroll area and removes every non-scroll child except the base ScrollView,
		// so the views the new layout adds do not pile on top of the old ones.
		ViewGroup content_sv = (ViewGroup)findViewById(R.id.scroll_drawarea);
		content_sv.removeAllViews();
		ViewGroup layout = (ViewGroup)findViewById(R.id.nonscroll_drawarea);
		for(int lp = 0; lp < layout.getChildCount(); lp++){
			View child_view = layout.getChildAt(lp);
			if(child_view.getId() != R.id.base_scrollview) {
				layout.removeView(child_view);
			}
		}
		setAppVersionInfo();

		// Clearing the fixed flag lets each tap save the selection at once; proceedToAuthActivity
		// sets it again before leaving.
		appBase.setFixSelectImageList(false);
		// Cleared on every resume, so the progress dialog below is always shown.
		isStartApplication = false;
		// From API 29 up, location services must be switched on; otherwise the settings dialog is
		// shown and no load happens until the next resume.
		if( Build.VERSION.SDK_INT >  Build.VERSION_CODES.P ) {
			if ( ! isDeviceLocationEnabled() ) {
				showDeviceLocationPermissionDialog(R.string.device_location_permission_message, 0);
				return;
			}
		}
		// From API 33, media-image and fine-location permissions are both required; API 34 and
		// above gets its own message text.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			if( (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) ||
					(PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
					showGalleryAccessPermissionDialog(R.string.gallery_permission_message_14);
				} else {
					showGalleryAccessPermissionDialog(R.string.gallery_permission_message_10);
				}
				return;
			}
		}
		else
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.P && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
			if( (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
				(PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				showGalleryAccessPermissionDialog(R.string.gallery_permission_message_10);
				return;
			}
		}
		else
		if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ) {
			if( PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
				showGalleryAccessPermissionDialog(R.string.gallery_permission_message);
				return;
			}
		}
		// Do not start a second load while one is still running
		if((imageLoadThread != null && imageLoadThread.isAlive())) {
			Log.d(TAG, "RM#30352 imageLoadThread is alive.");
			return;
		}

		if (!isStartApplication) {
			createProgressDialogOnTouchOutside(this,
					getResources().getString(R.string.msg_image_progress));
		}
		// The task costs lots of time and the UI cannot input at this time, so open a new thread.
		imageLoadThread = new Thread() {
			@Override
			public void run(){
				try {
					Context context = getApplicationContext();
					StorageAccess sa = new StorageAccess(context);
					imageList = sa.getStorageImageList(false);
					imageList.addAll(GooglePhotosUtils.getCachedPhotos(SelectImageListActivity.this));
					Collections.sort(imageList, new StorageAccess.LibraryImageComparator());
					Log.d(TAG, "***************** imageList size : " + imageList.size());
					sList = appBase.getSelectImageList();
					Log.d(TAG, "***************** SelectImageList size : " + sList.size());
					numOfChecked = 0;
					sList = appBase.getSelectImageList();
					filePath_LP = appBase.getLowPixelImageList();
					if(sList != null && sList.size() != 0){
						Log.d(TAG, "selectImage imageList match check");
						for(Photo photo : imageList){
							for(String selected : sList){
								if(photo.getThumbnails()[0].getUrl().equals(selected)){
									photo.switchCheckFlg(true);
									numOfChecked++;
								}
							}
						}
					}
					// An empty message means success; on failure the message carries the exception
					// text under "error", which sends the handler down its error path.
					handler.sendMessage(new Message());
				} catch(Exception e){
					LogUtil.e(TAG,"inputImages error!! : " + e);
					e.printStackTrace();
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", e.toString());
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		};
		imageLoadThread.start();
	}

	/**
	 * The settings button opens this app's details page; when the user comes back, onResume checks
	 * again. The other button stops the service and ends the app. The dialog is not cancelable, so
	 * one of the two must be chosen.
	 */
	private void showGalleryAccessPermissionDialog(int errorMessageResID) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.gallery_permission_title)
		.setMessage(errorMessageResID)
		.setPositiveButton(R.string.gallery_permission_setup_btn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
				Intent	intent;
				intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
				intent.setData( Uri.fromParts( "package", getPackageName(), null ));
				startActivity(intent);

				FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.GALLERY_PERMISSION, ButtonId.dialogSetting, firebaseScreen);
			}
		}
		).setNegativeButton(R.string.gallery_permission_finish_btn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.GALLERY_PERMISSION, ButtonId.dialogCancelButotn, firebaseScreen);
				dialog.dismiss();
				// stop the service and exit the application
				exitMain();
			}
		}
		).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * LocationManager.isLocationEnabled needs API 28; both callers only reach it when SDK_INT is
	 * above P.
	 */
	private boolean isDeviceLocationEnabled()
	{
		LocationManager manager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
		boolean result = manager.isLocationEnabled();
		Log.d( TAG, "RM#30877 isDeviceLocationEnabled()="+Boolean.toString(result));
		return( result );
	}


	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent()");
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onPause(){
		Log.d(TAG, "onPause");
		super.onPause();
		appBase.setTopActivityHistory(this.getClass().getName());
		switchMenuVisibility(false);
	}

	@Override
	public void executeDialog(String sMessage) {
		try {
			isTimeout = true;
			result = appBase.getWifiConnection().closeConnection();
			if (result.getErrorCode() != 0) {
				sMessage = getResources().getString(R.string.msg_error_general);
			}
		} catch (Exception e) {
			if (sMessage != null && "".equals(sMessage)) {
				sMessage = getResources().getString(R.string.msg_error_general);
			}
			Log.d(TAG, "***************** executeDialog error: " + e);
			appBase.sendCrashReport(e);
		} finally {
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
			aBuilder.setMessage(sMessage);
			aBuilder.setPositiveButton(getResources().getString(R.string.button_ok),
					new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog = aBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(imageList != null){
			imageList.clear();
		}
		imageList= null;
		cr = null;
		ossLicenseButton.setOnClickListener(null);
		closeMenuButton.setOnClickListener(null);
	}

	/**
	 * Library画像リスト情報の初期化
	 */
	public void setLibraryImageListToEmpty(){
		// Replaces the list with an empty one, so code that iterates imageList sees zero photos
		// rather than null.
		imageList = new ArrayList<Photo>();
	}

	/**
	 * Bound to the main looper, so the worker thread's result builds views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Cleared first, so a new load can start on the next resume whether this result
				// succeeded or failed.
				imageLoadThread = null;
				// A failure is turned into an exception so it joins the catch below, which reports
				// it and shows dialog 9808 unless the activity is finishing.
				if(msg.getData().getString("error") != null) {
					dismissProgressDialogOnTouchOutside();
					throw new Exception(msg.getData().getString("error"));
				}
				Log.d(TAG, "***************** imageList put in gridview !! ");
				// The layout is built before the progress dialog goes away, so the user never sees
				// an empty screen without the spinner.
				setLayoutView();
				dismissProgressDialogOnTouchOutside();

				SharedPreferences pref = getSharedPreferences("", Activity.MODE_PRIVATE);

				pref.getBoolean(AppIConstants.PREFERENCES_KEY_DONT_SHOW_AGAIN, false);

				// Needs the album counts computed from the freshly loaded list, so it runs only
				// after a successful load.
				if(shouldLogImagesCountToGA) {
					shouldLogImagesCountToGA = false;

					getAlbumImageCount();
					if(imageList != null ){
						totalImages = imageList.size();
					}

					FirebaseEvents.totalImagesSmartphone(getApplicationContext(), totalImages,  albumCameraCount,
					albumMyAlbumCount, albumFavouritesCount, albumScreenshotCount);
				}

				setSelectedImageCount(numOfChecked);

			} catch (Exception e) {
				appBase.sendCrashReport(e);
				dismissProgressDialogOnTouchOutside();
				if (!isFinishing()){
					dialogCreator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO, DialogTitle.ERROR, ButtonId.dialogOK, firebaseScreen);
				}
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Any scroll movement hides the menu overlay.
		switchMenuVisibility(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, records the first visible position for the current layout. It then
		// loads thumbnails for visible cells that getView tagged while busy, taken from the cache
		// or fetched by a LoadLibraryExecutor. Date-header cells are skipped by their view id.
		switchMenuVisibility(false);
		switch (scrollState) {
		// 画面が停止しているとき
		case OnScrollListener.SCROLL_STATE_IDLE:
			isBusy = false;
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			ArrayList<Photo> items = ((ExGridView) view).getItemList();
			if(layoutType == LAYOUT_TYPE_CALENDAR) {
				grid_pos_calendar = view.getFirstVisiblePosition();
			} else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
				grid_pos_album = view.getFirstVisiblePosition();
			}
			for(int lp = 0; lp < count; lp++) {
				if(view.getChildAt(lp).getId() != R.id.calendartextview) {
					RelativeLayout rl = (RelativeLayout) view.getChildAt(lp);
					ThumbnailImageView siv = (ThumbnailImageView) rl.findViewById(R.id.image);
					siv.setAdjustViewBounds(true);
					if(rl.getTag() != null) {
						// Child lp of the grid maps to item first+lp of the grid's own list; with
						// first = 12, the fourth visible child is item 15. For the calendar this
						// list includes filler entries.
						Photo item = items.get(first+lp);
						String uri = item.getThumbnails()[0].getUrl();
						siv.setUrl(uri);
						Bitmap bitmap = item.getImageCache();

						if(bitmap == null) {
							loadLibraryExecutor = new LoadLibraryExecutor();
							item.setPreviewed(false);
							//キャッシュなしはthumbnailImageViewにデフォルト画像をセットする
							siv.setImageDrawable(defaultImage);
							loadLibraryExecutor.loadLibraryExecutor(uri, siv, item, cr, scale, appBase);
						} else {
							siv.setImageBitmap(bitmap);
							item.setPreviewed(true);
							rl.setTag(null);
						}
						// Clears the tag so the cell is not loaded again on the next idle pass;
						// getView sets it again if the cell is rebound while busy.
						rl.setTag(null);
					}
				}
			}
			break;
			// タッチモード中
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isBusy = true;
			break;
			// 画面が移動しているとき
		case OnScrollListener.SCROLL_STATE_FLING:
			isBusy = true;
			break;
		}
	}

	/**
	 * onClickイベント
	 *
	 * @param v
	 */
	public void upload(View v){
		if( Build.VERSION.SDK_INT >  Build.VERSION_CODES.P ) {
			if ( ! isDeviceLocationEnabled() ) {
				showDeviceLocationPermissionDialog(R.string.device_location_permission_message, DEVICE_LOCATION_SETTING_RESULT);
				return;
			}
		}
		proceedToAuthActivity();
	} // upload

	/**
	 * Save the selection and start the auth activity.
	 */
	private void proceedToAuthActivity() {
		boolean resultOK = saveSelectedImageList();

		if(resultOK == true){
			FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Upload,
					firebaseScreen);
			appBase.setFixSelectImageList(true);
			Intent intent = new Intent(this, AuthenticationActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Offers only a settings button and cannot be cancelled. requestCode decides whether
	 * onActivityResult continues the upload afterwards (code 10) or lets the normal reload run
	 * (code 0).
	 */
	private void showDeviceLocationPermissionDialog(int errorMessageResID, final int requestCode) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.device_location_permission_title)
		.setMessage(errorMessageResID)
		.setPositiveButton(R.string.device_location_permission_ok_btn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				FirebaseEvents.tapButton(getApplicationContext(), FirebaseEventsConstants.DialogTitle.LOCATION_PERMISSION, ButtonId.dialogSetting,
						firebaseScreen);
				// go to the setting
				dialog.dismiss();
				Intent	intent;
				intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				startActivityForResult( intent, requestCode );
			}
		}
		).create();
		alertDialog.setCancelable( false );
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == DEVICE_LOCATION_SETTING_RESULT){
			if( isDeviceLocationEnabled() ) {
				proceedToAuthActivity();
			}
		} else if(requestCode == REQUEST_PHOTO_FROM_GOOGLE_PHOTOS) {
			if(data != null) {
				ArrayList<Photo> cachedPhotos = null;
				try {
					cachedPhotos = GooglePhotosUtils.copyFromGooglePhotos(this, data);
				} catch (IOException e) {
					new ErrorDialog(this, WiPriErrorCode.GooglePhotosCopyFailed).showDialog(FirebaseEventsConstants.DialogTitle.GOOGLEPHOTO_COPY_FAILED, ButtonId.dialogOK, firebaseScreen);
					appBase.sendCrashReport(e, WiPriErrorCode.GooglePhotosCopyFailed.getErrorCode());
					return;
				}
				// Not redrawn here; the activity's own onResume runs after this callback and
				// reloads the list, including the new cached copies and their saved checks.
				selectAllPhoto(cachedPhotos, false);
			}
		}
	}

	/**
	 * When a user select all images by button click, select all photos on the current album.
	 * @param cachedPhotos
	 */
	public void selectAllPhoto(ArrayList<Photo> cachedPhotos, boolean updateDisplay){
		FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.AllSelection,
				firebaseScreen);
		// Update photo check flag
		boolean[] results = selectAll(cachedPhotos);
		// Null means the 300 limit was already reached; selectAll has shown the warning, so
		// nothing is saved.
		if(results == null) {
			return;
		}
		boolean is300Over = results[0];
		boolean isAllSelected = results[1];
		imageList.addAll(cachedPhotos);
		saveSelectedImageList();
		if(updateDisplay) {
			// Update Library view
			onResume();
		}
		showOverSelectWarning(is300Over, isAllSelected);
	}

	/**
	 * Checks every photo that is in the open album, enabled and not yet checked, counting toward
	 * 300. Paths already known to be low-pixel are skipped. Photos that fail the pixel check are
	 * recorded as low-pixel. Returns {limit reached, every eligible photo checked}, or null when
	 * the count was already at 300.
	 */
	private boolean[] selectAll(ArrayList<Photo> imageList) {
		// Check over 300
		if(numOfChecked >= AppIConstants.UPLOAD_MAX_NUMBER) {
			DialogCreator creator = new DialogCreator();
			//show error message when high pixel images count is over 300 photos.
			creator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_OVER_SELECT, DialogTitle.WARN_OVER_SELECT, ButtonId.dialogOK, firebaseScreen);
			return null;
		}

		filePath_LP = appBase.getLowPixelImageList();
		boolean is300Over = false;
		boolean isAllSelected = true;
		for(Photo photo : imageList) {
			// TextUtils.equals handles a null selectedAlbumURI, which then matches no photo, since
			// getParentDirPath never returns null.
			boolean isInCurrentAlbum = TextUtils.equals(getParentDirPath(photo), selectedAlbumURI);
			if (isInCurrentAlbum && !photo.getCheckFlg() && photo.getEnabled()) {
				String filePath = photo.getThumbnails()[0].getUrl();
				boolean isOldPanorama = filePath_LP.contains(filePath);
				if(isOldPanorama) {
					continue;
				}
				boolean supported = ImageUtil.checkImagePixel(filePath);

				if(!supported) {
					filePath_LP.add(filePath);
					appBase.setLowPixelImageList(filePath_LP);
					// Reaching 300 stops the loop at the first further eligible photo; for
					// example, from 298 with five supported photos, two are checked and the third
					// sets is300Over.
					if(numOfChecked < AppIConstants.UPLOAD_MAX_NUMBER) {
						isAllSelected = false;
					} else {
						is300Over = true;
						isAllSelected = false;
						break;
					}

				} else {
					if(numOfChecked < AppIConstants.UPLOAD_MAX_NUMBER) {
						photo.switchCheckFlg(true);
						numOfChecked++;
					} else {
						is300Over = true;
						break;
					}
				}
			}
		}
		boolean [] results = {is300Over, isAllSelected};
		return results;
	}

	/**
	 * When the limit was hit, shows 9202 if every photo checked so far passed, else 9204. Without
	 * the limit, shows 9205 only if some photo failed the pixel check. When everything was
	 * checked, it shows nothing.
	 */
	private void showOverSelectWarning(boolean is300Over, boolean isAllSelected) {
		if(is300Over) {
			DialogCreator creator = new DialogCreator();
			creator.createMessageDialog(SelectImageListActivity.this,
				isAllSelected ? ErrorCodeIConstants.WARN_OVER_SELECT : ErrorCodeIConstants.WARN_OVER_SELECT_WITH_LOW_PIXEL, DialogTitle.WARN_OVER_SELECT,
				ButtonId.dialogOK, firebaseScreen);
		} else if(!isAllSelected) {
			DialogCreator creator = new DialogCreator();
			creator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_HAVE_LOW_PIXEL);
			FirebaseEvents.tapButton(getApplicationContext(), DialogTitle.WARN_LOW_PIXEL, ButtonId.dialogOK,
					firebaseScreen);
		}
	}

	/**
	 * onClickイベント
	 * @param v
	 */
	public void clear(View v){
		FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Deselection,
				firebaseScreen);
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setMessage(R.string.text_clear);
		aBuilder.setPositiveButton(getResources().getString(R.string.button_ok), new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FirebaseEvents.tapButton(getApplicationContext(), DialogTitle.DESELECT, ButtonId.dialogOK,
						firebaseScreen);
				alertDialog.dismiss();
				if(appBase.clearSelectImageList()) {
					onResume();
				}
			}
		});

		aBuilder.setNegativeButton(getResources().getString(R.string.button_cancel), new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog = aBuilder.create();
		alertDialog.show();
	}


	/**
	 * HWボタンイベント
	 *
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitFlg=true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void finish(){
		if (exitFlg) {
			DialogCreator creator = new DialogCreator();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(creator.getMessage(SelectImageListActivity.this, ErrorCodeIConstants.CONFIRM_EXIT));
			builder.setPositiveButton(getResources().getString(R.string.button_ok), new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitMain();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.button_cancel), new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitFlg = false;
				}
			});
			// Back on the dialog cancels the exit as the cancel button does.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					exitFlg = false;
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		} else {
			exitFlg = false;
			super.finish();
		}

		//アプリを立ち上げた際に表示する画面を保存する
		if(LAYOUT_TYPE_CALENDAR == layoutType) {
			appBase.saveSelectedAlbumURI(DUMMY_URI_CALENDAR);
		} else if(LAYOUT_TYPE_ALBUM_LIST == layoutType) {
			appBase.saveSelectedAlbumURI(DUMMY_URI_ALBUM_LIST);
		} else if(LAYOUT_TYPE_ALBUM_DETAIL == layoutType) {
			appBase.saveSelectedAlbumURI(selectedAlbumURI);
		}
	}

	/**
	 * Receives the result of exitMain's worker on the main thread. Error code 0 finishes the
	 * dispatch activity and this one; anything else shows 9822 and clears the exit flag. It then
	 * dismisses the progress dialog, moves the task to the back and kills the process.
	 */
	private Handler handlerExit = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg){
			if (msg.what == 0) {
				int errorCode = msg.getData().getInt("errorCode");
				if(errorCode == 0) {
					if(DispatchActivity.activity != null) {
						DispatchActivity.activity.finish();
					}
					finish();
					Log.d(TAG, "exit success!");
				} else {
					LogUtil.e(TAG,"exit fault (" + errorCode + ")");
					dialogCreator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.ERROR_EXIT, DialogTitle.ERROR, ButtonId.dialogOK, firebaseScreen);
					// reset exit flag
					exitFlg = false;
				}
	    		dialogCreator.dismissProgressDialog();
    			// 最小化してプロセスを終了する
    			moveTaskToBack(true);
    			android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

	/**
	 * Stops the service on a worker thread so the UI can show the exit progress dialog, then
	 * reports error code 0 to handlerExit. An interrupted thread posts nothing; the thread is
	 * handed to dialogCreator along with the progress dialog.
	 */
	private void exitMain() {
		// サービス停止
		Thread thread = new Thread(){
			@Override
			public void run(){
				if(appBase != null) {
					appBase.stopService();
				}
				if(!isInterrupted()){
					Bundle data = new Bundle();
					data.putInt("errorCode", 0);
					Message msg = handlerExit.obtainMessage(0);
					msg.setData(data);
					handlerExit.sendMessage(msg);
				}
			}
		};
		thread.start();
		dialogCreator.createProgressDialog(this, getResources().getString(R.string.msg_exit_progress), thread);
	}

	@Override
	public void createProgressDialogOnTouchOutside(final Context context, String msg) {
		isProcessing = true;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.progressbar_dialog, null);
		TextView message = (TextView)layout.findViewById(R.id.message);
		message.setText(msg);
		builder.setView(layout);
		pDialogOnTouchOutside = builder.create();
		// Not cancelable: the screen takes no input while the worker replaces the list and count.
		pDialogOnTouchOutside.setCancelable(false);
		pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
		pDialogOnTouchOutside.show();
	}


	@Override
	public void dismissProgressDialogOnTouchOutside(){
		isProcessing = false;
		if(pDialogOnTouchOutside != null){
			pDialogOnTouchOutside.dismiss();
			pDialogOnTouchOutside = null;
		}
	}

	/**
	 * headerのTitle表示を変更する
	 * @param text
	 */
	private void setHeaderTitleText(String text) {
		TextView tv = (TextView)findViewById(R.id.title_root_button);
		tv.setText(text);
	}

	/**
	 * headerのButton表示を変更する
	 * @param is_detail
	 */
	private void setHeaderButtonVisibility(boolean is_detail){
		Button header_btn_back = (Button)findViewById(R.id.button_back);
		Button header_btn_all_select = (Button)findViewById(R.id.button_all_photo_select);
		if(is_detail){
			header_btn_back.setVisibility(View.VISIBLE);
			header_btn_all_select.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.GONE);
		} else {
			header_btn_back.setVisibility(View.INVISIBLE);
			header_btn_all_select.setVisibility(View.INVISIBLE);
			menuButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 選択している画像数の表示を変更する
	 * @param count
	 */
	private void setSelectedImageCount(int count) {
		// Builds the counter label, for example prefix + "5" + unit + " / 300" + unit, around the
		// fixed 300 limit.
		TextView tv = (TextView)findViewById(R.id.label_imagecount);
		tv.setText(getResources().getString(R.string.select_photo) + count + getResources().getString(R.string.images) + " / 300" + getResources().getString(R.string.images));
	}

	private void setAppVersionInfo() {
		TextView tv = (TextView)findViewById(R.id.label_versionInfo);
		tv.setText(getResources().getString(R.string.app_version) + "3.1.8");
	}

	/**
	 * parseに使う親ディレクトリの情報から構成された文字列を取得する
	 * @param uri
	 * @return String Path
	 */
	private String getParentDirPath(String uri) {
		// Precondition: uri must be a non-null path that has a parent, or this throws.
		// "/sdcard/DCIM/Camera/a.jpg" yields "/sdcard/DCIM/Camera", the string used everywhere as
		// an album key.
		return new File(uri).getParentFile().getAbsolutePath();
	}

	/**
	 * parseに使う親ディレクトリの情報から構成された文字列を取得する
	 * @param photo
	 * @return String Path
	 */
	private String getParentDirPath(Photo photo) {
		// Groups a photo by the directory of its first thumbnail URL.
		return getParentDirPath(getURI(photo));
	}

	/**
	 * photoからURIを持ったPhotoDataを取得してURIを文字列で返す
	 * @param photo
	 * @return String URI
	 */
	private String getURI(Photo photo) {
		// Returns the first thumbnail's URL, or null when the photo has no thumbnails.
		String rtnStr = null;
		final PhotoData[] pd = photo.getThumbnails();
		if(pd != null && 0 < pd.length){
			rtnStr = pd[0].getUrl();
		}
		return rtnStr;
	}

	/**
	 * photoListからURIをすべて抜き取ってURIのリストを返す
	 * @param photoList
	 * @return URIのString配列
	 */
	private ArrayList<String> getAllURI(ArrayList<Photo> photoList) {
		// Keeps one entry per photo in list order, so its indexes line up with photoList.
		ArrayList<String> rtnData = new ArrayList<String>();
		for(Photo photo : photoList) {
			rtnData.add(getURI(photo));
		}
		return rtnData;
	}

	/**
	 * URIのリストから親ディレクトリの配列を返す
	 * @param uriList
	 * @return 親ディレクトリのPathのリスト
	 */
	private ArrayList<String> getAllParentDirPath(ArrayList<String> uriList) {
		// Keeps duplicates on purpose; getSelectedImageCount counts a directory's photos by
		// counting repeats in this list.
		ArrayList<String> rtnData = new ArrayList<String>();
		for(String uri : uriList) {
			rtnData.add(getParentDirPath(uri));
		}
		return rtnData;
	}

	/**
	 * リストから重複する文字列を削除する
	 * @param base
	 * @return 重複を排除したString配列
	 */
	private ArrayList<String> merge(ArrayList<String> base) {
		// Removes duplicates while keeping first-seen order, which fixes the order of albums in
		// the album list. Each contains check scans the result list, so the cost grows with the
		// square of the list size.
		ArrayList<String> rtnData = new ArrayList<String>();
		for(String uri : base) {
			if(!rtnData.contains(uri)) {
				rtnData.add(uri);
			}
		}
		return rtnData;
	}

	/**
	 * 選択されている写真の枚数の情報を文字列として返す
	 * @param dirPath
	 * @param allParentDirPath
	 * @param needUnit
	 * @return　指定したURIの情報から文字列を形成する
	 */
	private String getSelectedImageCount(String dirPath, ArrayList<String> allParentDirPath, Boolean needUnit) {
		// Counts how often dirPath appears in the list; the list ["/a","/b","/a"] with dirPath
		// "/a" gives "2", plus the images unit when needUnit is true. getAlbumImageCount passes
		// false so the result can be parsed back to an int.
		int conunt = 0;
		for(String uri : allParentDirPath) {
			if(dirPath.equals(uri)) {
				conunt++;
			}
		}
		return conunt + (needUnit ? getResources().getString(R.string.images) : "");
	}

	/**
	 * フィルタリングしたPhotoデータたちを作成して返す
	 * @param selectedURI
	 * @param photoList
	 */
	private ArrayList<Photo> getAlbumPhotoList(String selectedURI, ArrayList<Photo> photoList) {
		// A null album returns a copy of the whole list; otherwise it keeps the photos whose
		// parent directory equals selectedURI, in list order.
		ArrayList<Photo> rtnData = new ArrayList<Photo>();
		if(selectedURI == null) {
			rtnData.addAll(photoList);
		} else {
			for(Photo photo : photoList) {
				if(selectedURI.equals(getParentDirPath(photo))) {
					rtnData.add(photo);
				}
			}
		}
		return rtnData;
	}

	/**
	 * URIの指定で一番先に一致した写真のインスタンスを返す
	 * @param selectedURI
	 * @param photoList
	 */
	private Photo getLatestPhoto(String selectedURI, ArrayList<Photo> photoList) {
		// Returns the first photo in list order whose directory matches, or null if none does.
		for(Photo photo : photoList) {
			if(selectedURI.equals(getParentDirPath(photo))) {
				return photo;
			}
		}
		return null;
	}

	/**
	 * サムネイルを表示する
	 * @param siv
	 * @param item_first
	 */
	private void showAlbumTopThumbnail(ThumbnailImageView siv, Photo item_first) {
		// Shows an album's cover: the cached bitmap if there is one, otherwise the placeholder
		// while a LoadLibraryExecutor fetches it. The previewed flag records which of the two
		// happened.
		siv.setAdjustViewBounds(true);
		String uri = getURI(item_first);
		siv.setUrl(uri);
		Bitmap bitmap = item_first.getImageCache();
		//キャッシュなしはthumbnailImageViewにデフォルト画像セットする
		if(bitmap == null) {
			loadLibraryExecutor = new LoadLibraryExecutor();
			item_first.setPreviewed(false);
			siv.setImageDrawable(defaultImage);
			loadLibraryExecutor.loadLibraryExecutor(uri, siv, item_first, cr, scale, appBase);
		}else{
			siv.setImageBitmap(bitmap);
			item_first.setPreviewed(true);
		}
	}

	/**
	 * Binds one grid's list, which for the calendar includes filler and date-header entries. It
	 * keeps per-position arrays of selectable and checked states and handles tap-to-check and
	 * long-press preview. Cell views store their position as their id, so listeners can find the
	 * item.
	 */
	public class LibraryImageAdapter extends BaseAdapter {
		private boolean[] enabled;
		private boolean[] checks;
		private ArrayList<Photo> imageList;
		private LayoutInflater inflater;
		private int viewCount = 0;
		StorageAccess sa = new StorageAccess();

		public LibraryImageAdapter(ArrayList<Photo> imageList) {
			inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

			// Arrays sized to this adapter's list; every index used later is a position in that
			// same list.
			checks = new boolean[imageList.size()];
			for(boolean check : checks) {
				check = false;
			}

			// Starts all false and marks positions whose photo reports getEnabled, so taps and
			// long presses can reject unsupported files without going back to the photo.
			enabled = checks.clone();
			Arrays.fill(enabled, false);
			for(int lp = 0; lp < imageList.size(); lp++) {
				if(imageList.get(lp).getEnabled()) {
					enabled[lp] = true;
				}
			}

			this.imageList = imageList;
		}

		/**
		 * 連想配列のURIの文字列を上書きで更新する
		 * @param selectedImages
		 */
		public boolean getCheckOn(ArrayList<String> selectedImages){
			// Appends the URI of every position that is checked either in the array or on the
			// photo to the caller's list, then stores that list in appBase.
			for(int lp = 0; lp < this.imageList.size(); lp++) {
				if(checks[lp] || this.imageList.get(lp).getCheckFlg()) {
					selectedImages.add(this.imageList.get(lp).getThumbnails()[0].getUrl());
				}
			}
			appBase.setSelectImageList(selectedImages);
			Log.d(TAG, "****************** getCheckOn selectedImages size (check true size) : " + selectedImages.size());
			Log.d(TAG, "****************** getCheckOn getSelectedImages size : " + appBase.getSelectImageList().size());
			return true;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/** etCalender対応:Start */
			if(layoutType == LAYOUT_TYPE_CALENDAR) {
				Photo photo = imageList.get(position);
				if(photo instanceof FillerPhoto) {
					FillerPhoto fillerPhoto = (FillerPhoto) photo;
					String date = fillerPhoto.getDateStr();
					if(date == null) {
						date = "";
					}
					float scale = getResources().getDisplayMetrics().density;
					int pixels = (int) (fillerPhoto.getHightDip() * scale + 0.5f);
					//再利用判定
					if(convertView != null && convertView.getId() == R.id.calendartextview) {
						TextView textView = (TextView)convertView.findViewById(R.id.label_date);
						textView.setText(date);
						textView.setHeight(pixels);
						convertView.setOnClickListener(null);
						return convertView;
					} else {
						LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.calendartextview, null);
						TextView textView = (TextView)layout.findViewById(R.id.label_date);
						textView.setText(date);
						textView.setHeight(pixels);
						layout.setOnClickListener(null);
						// Tagのセットは不要
						return layout;
					}
				} else {
					// 写真のViewは再利用せず新規に作成する
					convertView = null;
				}
			}
			/** etCalender対応:End */
			RelativeLayout layout;
			// New cells tag their children so that later lookups, in here and in the listeners,
			// can use findViewWithTag on any cell.
			if(convertView == null){
				layout = (RelativeLayout)inflater.inflate(R.layout.libraryimage, null);
				//イメージを持つパネルのタグを設定
				LinearLayout image_panel = (LinearLayout)layout.findViewById(R.id.image_panel);
				image_panel.setTag("panel");
				//イメージプレビュータグを設定
				ThumbnailImageView image = (ThumbnailImageView)image_panel.findViewById(R.id.image);
				image.setTag("image");
				//未サポートイメージタグを設定
				ImageView unsupportedImage = (ImageView)layout.findViewById(R.id.unsupportedImage);
				unsupportedImage.setTag("unsupportedImage");
				//イメージチェックタグを設定
				ImageView check = (ImageView)layout.findViewById(R.id.check);
				check.setTag("check");
			} else{
				layout = (RelativeLayout)convertView;
			}

			final Photo photo = imageList.get(position);
			final ThumbnailImageView image = (ThumbnailImageView)layout.findViewWithTag("image");
			//未サポートイメージを取得
			final ImageView unsupportedImage = (ImageView)layout.findViewWithTag("unsupportedImage");
			image.setAdjustViewBounds(true);
			unsupportedImage.setAdjustViewBounds(true);

			final String uri = photo.getThumbnails()[0].getUrl();
			if(!isBusy) {
				image.setUrl(uri);
				final Bitmap bitmap = photo.getImageCache();
				if(bitmap == null) {
					loadLibraryExecutor = new LoadLibraryExecutor();
					photo.setPreviewed(false);
					//キャッシュなしはthumbnailImageViewにデフォルト画像セットする
					image.setImageDrawable(defaultImage);
					loadLibraryExecutor.loadLibraryExecutor(uri,image, photo, cr, scale, appBase);
					layout.setTag(null);
				} else {
					// A cached bitmap is applied to every cell, new or recycled from another photo.
					image.setImageBitmap(bitmap);
					photo.setPreviewed(true);
					layout.setTag(null);
				}
			} else {
				// While scrolling, only the placeholder is shown, and the cell is tagged with the
				// adapter so the idle pass in onScrollStateChanged loads it.
				image.setImageDrawable(defaultImage);
				unsupportedImage.setImageBitmap(null);
				layout.setTag(this);
			}

			final LinearLayout imagePanel = (LinearLayout) layout.findViewWithTag("panel");
			final ImageView check = (ImageView) layout.findViewWithTag("check");
			//サポートしていないファイル形式には未サポートマークをつける
			if(!photo.getEnabled()) {
				unsupportedImage.setVisibility(View.VISIBLE);
				unsupportedImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cannot_select, getApplicationContext().getTheme()));
			} else {
				unsupportedImage.setVisibility(View.INVISIBLE);
			}

			// Paths already found to be low-pixel get the cannot-select mark even though the photo
			// itself is enabled.
			if(filePath_LP != null && filePath_LP.size() != 0){
				//panoramaのファイルパスが一致すれば、未サポートにする
				if(filePath_LP.contains(uri)){
					unsupportedImage.setVisibility(View.VISIBLE);
					unsupportedImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cannot_select, getApplicationContext().getTheme()));
				}
			}

			if(!photo.getCheckFlg()) {
				imagePanel.setBackgroundColor(Color.TRANSPARENT);
				check.setVisibility(View.INVISIBLE);
			} else {
				imagePanel.setBackgroundResource(R.drawable.frame);
				check.setVisibility(View.VISIBLE);
				check.setImageDrawable(getResources().getDrawable(R.drawable.android_others_imageselect_check_s, getApplicationContext().getTheme()));
				// Keeps the array in step with photos that were checked before this adapter
				// existed, such as those restored from the saved selection.
				checks[position] = true;
			}
			if(numOfChecked == 0){
				btn_upload.setEnabled(false);
				btn_clear.setEnabled(false);
			}else{
				btn_upload.setEnabled(true);
				btn_clear.setEnabled(true);
			}
			setSelectedImageCount(numOfChecked);

			// The position stored as the view id is what the click and long-click listeners use as
			// the item index.
			layout.setId(position);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RelativeLayout cell = (RelativeLayout) v;
					int index = cell.getId();
					// At exactly 300, a tap on an unchecked cell only shows the over-selection
					// warning; tapping a checked cell still unchecks it.
					if(AppIConstants.UPLOAD_MAX_NUMBER == numOfChecked && (!checks[index])) {
						DialogCreator creator = new DialogCreator();
						//show error message when high pixel images count is over 300 photos.

						creator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_OVER_SELECT, DialogTitle.WARN_OVER_SELECT, ButtonId.dialogOK, firebaseScreen);
						if(numOfChecked == 0){
							btn_upload.setEnabled(false);
							btn_clear.setEnabled(false);
						}else{
							btn_upload.setEnabled(true);
							btn_clear.setEnabled(true);
						}

						setSelectedImageCount(numOfChecked);
						return;
					}
					String imgURL = imageList.get(index).getThumbnails()[0].getUrl();
					filePath_LP  = appBase.getLowPixelImageList();
					// check if the selected photo is already checked in setView
					boolean isPhotoProcessable = false;
					// A path already in the low-pixel list is not checked again; otherwise
					// ImageUtil.checkImagePixel decides.
					boolean isAlreadyPanorama = filePath_LP.contains(imgURL);
					if(isAlreadyPanorama) {
						isPhotoProcessable = true;
					} else {
						isPhotoProcessable = ImageUtil.checkImagePixel(imgURL);
					}
					// A tap toggles the check only when the photo is enabled, not low-pixel,
					// passes the pixel check, and is either already checked or has a displayed
					// thumbnail. An enabled, processable photo whose thumbnail is not shown yet
					// ends up in the not-supported branch below.
					if((enabled[index]) && (checks[index] || imageList.get(index).getPreviewed()) && !isAlreadyPanorama && isPhotoProcessable) {
						ImageView check = (ImageView)cell.findViewWithTag("check");
						LinearLayout imagePanel = (LinearLayout)cell.findViewWithTag("panel");
						//選択済みの場合は解除する
						if(checks[index]) {
							imagePanel.setBackgroundColor(Color.TRANSPARENT);
							check.setVisibility(View.INVISIBLE);
							check.setImageDrawable(getResources().getDrawable(R.drawable.android_others_imageselect_check_u, getApplicationContext().getTheme()));
							checks[index] = false;
							imageList.get(index).switchCheckFlg(false);
							numOfChecked--;
						} else {
							//選択されていない場合は、選択状態にする
							imagePanel.setBackgroundResource(R.drawable.frame);
							check.setVisibility(View.VISIBLE);
							check.setImageDrawable(getResources().getDrawable(R.drawable.android_others_imageselect_check_s, getApplicationContext().getTheme()));
							checks[index] = true;
							imageList.get(index).switchCheckFlg(true);
							numOfChecked++;
						}
						// Saves on every tap unless the selection has been fixed for upload.
						if(!appBase.getFixSelectImageList()) {
							saveSelectedImageList();
						}
					} else if(!isAlreadyPanorama && isPhotoProcessable) {
						//サポートしていないフォーマットの場合
						//アラートダイアログを表示して「選択不可」を識別可能にする
						DialogCreator creator = new DialogCreator();
						creator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NOT_SUPPORT, DialogTitle.WARN_NOT_SUPPORT, ButtonId.dialogOK, firebaseScreen);
					} else {
						// A photo that fails the pixel check shows 9205, has its path recorded as
						// low-pixel and gets the cannot-select mark at once.
						DialogCreator creator = new DialogCreator();
						creator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_HAVE_LOW_PIXEL, DialogTitle.WARN_LOW_PIXEL, ButtonId.dialogOK, firebaseScreen);
						filePath_LP.add(imgURL);
						appBase.setLowPixelImageList(filePath_LP);
						final ImageView unsupportImage = (ImageView)cell.findViewWithTag("unsupportedImage");
						unsupportImage.setAdjustViewBounds(true);
						unsupportImage.setVisibility(View.VISIBLE);
						unsupportImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cannot_select, getApplicationContext().getTheme()));

					}
					if(numOfChecked == 0){
						btn_upload.setEnabled(false);
						btn_clear.setEnabled(false);
					}else{
						btn_upload.setEnabled(true);
						btn_clear.setEnabled(true);
					}
					setSelectedImageCount(numOfChecked);
				}
			});

			// Disabled photos show 9809. Others post their path to thumbnailLongClickHandler,
			// which opens a preview dialog. Returning true stops the click listener from also
			// toggling the check.
			layout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {
						int index = v.getId();
						if(!enabled[index]) {
							DialogCreator creator = new DialogCreator();
							creator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NOT_SUPPORT, DialogTitle.WARN_NOT_SUPPORT, ButtonId.dialogOK, firebaseScreen);
							return true;
						}

						// 長押しされた画像のパスでプレビューを表示する
						final String imageUrl = imageList.get(index).getThumbnails()[0].getUrl();
						// The runnable sends a second message carrying the path under the key that
						// ThumbnailImageLongClickHandler reads.
						thumbnailLongClickHandler.post(new Runnable() {
							@Override
							public void run() {
								Message message = thumbnailLongClickHandler.obtainMessage();
								Bundle data = new Bundle();
								data.putString(AppIConstants.KEY_PHOTO_PATH_ON_THUMBNAIL_LONG_CLICK,
										imageUrl);
								message.setData(data);
								thumbnailLongClickHandler.sendMessage(message);
							}
						});
					} catch (Exception e) {
						appBase.sendCrashReport(e);
					}
					// Abandon handling the Click event in case the long click event is handled.
					return true;
				}
			});
			viewCount++;
			return layout;
		}
	} // class LibraryImageAdapter

	/**
	 * Save the URIs of checked photos as the selected image list.
	 */
	private boolean saveSelectedImageList() {

		// Rebuilds the selection from the check flags of the whole list, not only the open album,
		// and overwrites appBase's list. It always returns true. Precondition: imageList is
		// non-null.
		ArrayList<String> selected_url = new ArrayList<String>();
		for(int lp = 0; lp < imageList.size(); lp++) {
			Photo item = imageList.get(lp);
			if(item.getCheckFlg()) {
				String uri =  getURI(item);
				selected_url.add(uri);
			}
		}
		appBase.setSelectImageList(selected_url);

		Log.d(TAG, "****************** getCheckOn selectedImages size (check true size) : " + selected_url.size());
		Log.d(TAG, "****************** getCheckOn getSelectedImages size : " + appBase.getSelectImageList().size());

		return true;
	}

	/**
	 * Builds the photo list with date header fillers for the calendar layout.
	 */
	private ArrayList<Photo> getCalendarImageList(ArrayList<Photo> imageList){
		// Inserts FillerPhoto entries into a 3-column grid so that each new date starts on a new
		// row with a full-width header. When the date changes, the open row is filled with 75-dip
		// blanks, a 40-dip date header is added, and two 40-dip blanks complete the header row.
		ArrayList<Photo> rtnData = new ArrayList<Photo>();
		for(int i=0; i < imageList.size();i++) {
			Photo item = imageList.get(i);
			String preDate = null;
			if(0 <= (i - 1)) {
				preDate = DateFormatConvert.convertDateToString(imageList.get(i - 1).getFileDate(), this);
			}
			final String nowDate = DateFormatConvert.convertDateToString(item.getFileDate(), this);
			if(preDate == null || !preDate.equals(nowDate)) {
				//前の画像から日付が変わるなら
				//画像詰め合わせラインを調整Mod%3->左へ、Center:1&Right:2
				for(int lp = rtnData.size() % 3; lp < 3; lp++) {
					if((lp % 3) == 0) {
						break;
					}
					float hight = 75.0f;
					Photo filler = new FillerPhoto(null, hight);
					rtnData.add(filler);
				}
				Photo filler = new FillerPhoto(nowDate, 40.0f);
				rtnData.add(filler);
				//画像詰め合わせラインを調整Mod%3->左へ、Center:2&Right:1
				for(int lp = rtnData.size() % 3; lp < 3; lp++) {
					if((lp % 3) == 0) {
						break;
					}
					float hight = 40.0f;
					filler = new FillerPhoto(null, hight);
					rtnData.add(filler);
				}
			}
			rtnData.add(item);
		}
		return rtnData;
	}

	/**
	 * 画面のレイアウトを構成する
	 */
	private void setLayoutView() {
		// Builds the view for layoutType, enables the tab button that is not current, sets
		// firebaseScreen (which all later tap events report), and logs the screen view. The full
		// four-button footer is the default; the album list cuts it to two.
		setFooter(false);
		ExGridView gridList;
		ScrollView sv  = (ScrollView)findViewById(R.id.base_scrollview);

		if(layoutType == LAYOUT_TYPE_CALENDAR) {
			firebaseScreen = FirebaseEventsConstants.FirebaseScreen.Date;
			sv.setVisibility(LinearLayout.VISIBLE);
			setHeaderTitleText(getString(R.string.title_date));
			setHeaderButtonVisibility(false);
			ArrayList<Photo> calendarImageList = getCalendarImageList(imageList);

			CalendarListView calendarListView = new CalendarListView(this);
			gridList = calendarListView.getGridView();
			gridList.setItemList(calendarImageList);
			gridList.setSelection(grid_pos_calendar);
			gridList.setOnScrollListener(this);
			calendarListView.add();

			gridList.setAdapter(new LibraryImageAdapter(calendarImageList));
			btn_calendar.setEnabled(false);
			btn_album.setEnabled(true);

		} else if(layoutType == LAYOUT_TYPE_ALBUM_LIST) {
			firebaseScreen = FirebaseEventsConstants.FirebaseScreen.AlbumList;
			sv.setVisibility(LinearLayout.VISIBLE);
			setHeaderTitleText(getString(R.string.title_album_top));
			setHeaderButtonVisibility(false);
			setFooter(true);
			ArrayList<String> allURI = getAllURI(imageList);
			ArrayList<String> allParentDirPath = getAllParentDirPath(allURI);
			ArrayList<String> afterMergeAllParentDirPath = merge(allParentDirPath);

			// 親ディレクトリごとの最初の写真の位置
			Map<String, Integer> dirList = new HashMap<String, Integer>();
			for (int i = 0; i < imageList.size(); i++) {
				Photo photo = imageList.get(i);
				String dirPath = getParentDirPath(photo);
				if(dirList.get(dirPath) == null) {
					dirList.put(dirPath, i);
				}
			}

			for(String dirPath : afterMergeAllParentDirPath) {
				// Skips the Google Photos cache folder in this loop so that its entry can always
				// be added last.
				if(GooglePhotosUtils.getCachedDir(this).getPath().equals(dirPath)) {
					// display later
					continue;
				}
				AlbumListView albumView = new AlbumListView(this);
				showAlbumTopThumbnail(albumView.getImageView(), imageList.get(dirList.get(dirPath)));
				albumView.setDirLabelText(new File(dirPath).getName());
				albumView.setImageCountLabelText(getSelectedImageCount(dirPath, allParentDirPath, true));
				// The path label is what albumSelectEvent reads to open this album.
				albumView.setPathLabelText(dirPath);
				albumView.add();
			}
			// Show google photos album finally.
			AlbumListView albumView = new AlbumListView(this);
			albumView.setDirLabelText(getResources().getString(R.string.googlephotos_album_title));
			albumView.setPathLabelText(GooglePhotosUtils.getCachedDir(this).getPath());
			albumView.add();

			// Cleared so that opening any album starts at the top rather than at another album's
			// saved position.
			grid_pos_album = -1;

			btn_calendar.setEnabled(true);
			btn_album.setEnabled(false);
		} else if(layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
			firebaseScreen = FirebaseEventsConstants.FirebaseScreen.AlbumDetail;
			sv.setVisibility(LinearLayout.INVISIBLE);
			String dirName = new File(selectedAlbumURI).getName();
			setHeaderTitleText(dirName);
			setHeaderButtonVisibility(true);
			ArrayList<Photo> despatherList = getAlbumPhotoList(selectedAlbumURI, imageList);
			AlbumDetailView albumDetailView;
			// The Google Photos cache folder is recognised by its directory name and gets its own
			// detail view and title.
			if(dirName.equals(GooglePhotosUtils.getCachedDir(this).getName())) {
				albumDetailView = new GooglePhotoAlbumDetailView(this);
				setHeaderTitleText(getResources().getString(R.string.googlephotos_album_title));
			} else {
				albumDetailView = new LocalAlbumDetailView(this);
			}
			
			gridList = albumDetailView.getGridView();
			gridList.setItemList(despatherList);
			gridList.setSelection(grid_pos_album);
			gridList.setOnScrollListener(this);
			albumDetailView.add();

			gridList.setAdapter(new LibraryImageAdapter(despatherList));
			btn_calendar.setEnabled(true);
			btn_album.setEnabled(false);
		}

		FirebaseEvents.screenView(this, firebaseScreen);
	}

	/**
	 * Display Google Photos alert dialog:
	 * if Google Photos App isn't installed notify the user and Otherwise display dialog.
	 * @param v
	 */
	public void onSelectFromGooglePhotosClicked(View v) {
		// Shows an error dialog when the Google Photos app is missing; otherwise opens the picker
		// prompt.
		if(!GooglePhotosUtils.isGooglePhotoAppInstalled(this)) {
			new ErrorDialog(this, WiPriErrorCode.GooglePhotosNotFound).showDialog(DialogTitle.GOOGLEPHOTO_NOT_FOUND, ButtonId.dialogOK, firebaseScreen);
			return;
		}
		showGooglePhotosDialog();
	}

	/**
	 * The album list shows the first two footer buttons and every other layout shows all four.
	 * Fewer than four captured children leaves the footer empty.
	 */
	private void setFooter(boolean is_root) {
		if(is_root){
			ViewGroup footer_pt = (ViewGroup)findViewById(R.id.footer_drawarea);
			footer_pt.removeAllViews();
			if(4 <= footerItemList.size()) {
				footer_pt.addView(footerItemList.get(0));
				footer_pt.addView(footerItemList.get(1));
			}
		}else{
			ViewGroup footer_pt = (ViewGroup)findViewById(R.id.footer_drawarea);
			footer_pt.removeAllViews();
			if(4 <= footerItemList.size()) {
				footer_pt.addView(footerItemList.get(0));
				footer_pt.addView(footerItemList.get(1));
				footer_pt.addView(footerItemList.get(2));
				footer_pt.addView(footerItemList.get(3));
			}
		}
	}

	/**
	 * Returns to the album list. Both the field and the saved slot are cleared; onCreate also
	 * treats a null saved URI as the album list. Buttons stay disabled until setLayoutView enables
	 * them again.
	 */
	public void backButtonEvent(View v){
		FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Back,
				firebaseScreen);
		//ボタンを不活性化させ連続タップを防ぐ
		btn_calendar.setEnabled(false);
		btn_album.setEnabled(false);
		btn_clear.setEnabled(false);
		btn_upload.setEnabled(false);
		selectedAlbumURI = null;
		appBase.saveSelectedAlbumURI(null);
		layoutType = LAYOUT_TYPE_ALBUM_LIST;
		onResume();
	}

	/**
	 * Checks the eligible photos of the open album, saves, reloads, then shows any limit or
	 * low-pixel warning over the new layout.
	 */
	public void onSelectAllPhotoButtonClicked(View v){
		FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.AllSelection,
				firebaseScreen);
		// Update photo check flag
		boolean[] results = selectAll(imageList);
		if(results == null) {
			return;
		}
		boolean is300Over = results[0];
		boolean isAllSelected = results[1];
		saveSelectedImageList();
		// Update Library view
		onResume();
		showOverSelectWarning(is300Over, isAllSelected);
	}

	/**
	 * 目的のアルバム画面を表示する
	 * @param v
	 */
	public void albumSelectEvent(View v) {
		FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.AlbumSelect,
				firebaseScreen);
		btn_calendar.setEnabled(false);
		btn_album.setEnabled(false);
		btn_clear.setEnabled(false);
		btn_upload.setEnabled(false);
		TextView lbl = (TextView)v.findViewById(R.id.label_album_path);
		selectedAlbumURI = lbl.getText().toString();
		appBase.saveSelectedAlbumURI(selectedAlbumURI);
		layoutType = LAYOUT_TYPE_ALBUM_DETAIL;
		onResume();
	}

	/**
	 * Dateタブ押下時の処理
	 * @param v
	 */
	public void calendarButtonEvent(View v){
		FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Date,
				firebaseScreen);
		btn_calendar.setEnabled(false);
		btn_album.setEnabled(false);
		btn_clear.setEnabled(false);
		btn_upload.setEnabled(false);
		layoutType = LAYOUT_TYPE_CALENDAR;
		onResume();
	} // calendarButtonEvent

	/**
	 * Albumタブ押下時の処理
	 * @param v
	 */
	public void albumButtonEvent(View v){
		FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Album,
				firebaseScreen);
		btn_calendar.setEnabled(false);
		btn_album.setEnabled(false);
		btn_clear.setEnabled(false);
		btn_upload.setEnabled(false);
		if(selectedAlbumURI == null) {
			//まだ未選択の場合は、アルバム一覧
			layoutType = LAYOUT_TYPE_ALBUM_LIST;
		} else {
			//選択済みの場合は、アルバム詳細
			layoutType = LAYOUT_TYPE_ALBUM_DETAIL;
			appBase.saveSelectedAlbumURI(selectedAlbumURI);
		}
		onResume();
	}

	/**
	 * menu button click.
	 * @param v Button
	 */
	public void onMenuButtonClicked( View v )
	{
		// Toggles the menu overlay; a tap event is logged only when it opens.
		if( menuView.getVisibility() == View.GONE ) {
			FirebaseEvents.tapButton(getApplicationContext(), null, ButtonId.Menu,
					firebaseScreen);
			switchMenuVisibility( true );
		}
		else {
			switchMenuVisibility( false );
		}
	}

	/**
	 * Hides the menu, then shows the license text loaded through StringAssetLoader.
	 */
	public void onOssLicenseButtonClicked(View v) {
		// Hide menu and show the license
		switchMenuVisibility(false);
		OssLicenseDialog dialog = new OssLicenseDialog(this, getLayoutInflater(), new StringAssetLoader(this));
		dialog.show();
	}

	public void onNotificationButtonClicked(View v) {
		Intent notificationIntent = new Intent(getApplication(), NotificationActivity.class);
		startActivity(notificationIntent);
	}

	public void onPrivacyButtonClicked(View v) {
		String url;
		// Opens the Japanese or English privacy page depending on LocaleUtils.
		if(LocaleUtils.isJapanese()) {
			url = "https://www.vendor.example/apps/photoprint/privacy/";
		} else {
			url = "https://www.vendor.example/apps/photoprint-en/privacy/";
		}
		openExternalBrowser(url);
	}

	public void onTermsButtonClicked(View v) {
		String url;
		// Opens the Japanese or English terms page depending on LocaleUtils.
		if(LocaleUtils.isJapanese()) {
			url = "https://www.vendor.example/apps/photoprint/terms/";
		} else {
			url = "https://www.vendor.example/apps/photoprint-en/terms/";
		}
		openExternalBrowser(url);
	}

	private void openExternalBrowser(String url) {
		// Resolves the default handler for a bare https URI to find the browser's package, then
		// sends the real URL to that package, so the page opens in the browser and not in another
		// app that claims the link. Nothing happens when no handler resolves, or when the chosen
		// activity is missing.
		Intent dummy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
		ResolveInfo r = getPackageManager().resolveActivity(dummy, PackageManager.MATCH_DEFAULT_ONLY);
		if (r != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage(r.activityInfo.packageName);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				/*
				 * WebView/Chromeをdisableにした場合に
				 * android.content.ActivityNotFoundExceptionが発生する事象に対応
				 */
				Log.w(TAG, "ActivityNotFoundException occurred. " + e);
			}
		}
	}

	/**
	 * The only place the menu is shown or hidden; GONE also removes it from the layout.
	 */
	private void switchMenuVisibility(boolean isShow) {
		if(isShow) {
			menuView.setVisibility(View.VISIBLE);
		} else {
			menuView.setVisibility(View.GONE);
		}
	}

	/**
	 * Get the size of whole content view, used when displaying popup dialog.
	 */
	public Point getContentViewSize() {
		// Returns 0,0 when rootLayout is missing or has not been laid out yet.
		Point size = new Point(0, 0);
		if (rootLayout != null) {
			size.x = rootLayout.getWidth();
			size.y = rootLayout.getHeight();
		}
		return size;
	}

	/**
	 * View long press event handling process.
	 */
	private static class ThumbnailImageLongClickHandler extends Handler {
		
		/**
		 * A weak reference, so that messages still in the queue do not keep a destroyed activity
		 * alive; handleMessage does nothing once it has been collected.
		 */
		private final WeakReference<Activity> activityRef;
		
		public ThumbnailImageLongClickHandler(SelectImageListActivity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message message) {
			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			
			Bundle messageBundle = message.getData();
			// Messages without data are ignored; the path must be present under the key used by
			// the long-click listener.
			if (messageBundle == null) {
				return;
			}
				
			String photoPath = messageBundle.getString(AppIConstants.KEY_PHOTO_PATH_ON_THUMBNAIL_LONG_CLICK);
			File file = new File(photoPath);
			// The size is taken when the preview opens, once the root view has been laid out.
			PhotoPreviewDialog dialog = new PhotoPreviewDialog(activity,
					activity.getLayoutInflater(), file, ((SelectImageListActivity) activity).getContentViewSize());
			dialog.show();
		}
		
	}

	public void showGooglePhotosDialog() {
		// Confirms with a custom dialog, then asks the Google Photos app to pick several images.
		// The result arrives in onActivityResult with REQUEST_PHOTO_FROM_GOOGLE_PHOTOS.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.google_photos_dialog_msg);

		Button onok = (Button) dialog.findViewById(R.id.btnClose);
		onok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pick multiple images in the Google Photos app
				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				intent.setType("image/*");
				intent.setPackage("com.google.android.apps.photos");
				startActivityForResult(intent, REQUEST_PHOTO_FROM_GOOGLE_PHOTOS);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Counts photos in folders named camera, screenshots and favourites, compared without regard
	 * to case; every other photo counts as "my album". For example, 100 photos with 60 in Camera
	 * and 10 in Screenshots give 60, 10, 0 and 30.
	 */
	public void getAlbumImageCount() {
		ArrayList<String> allURI = getAllURI(imageList);
		int totalInSpecialFolders = 0;
		ArrayList<String> allParentDirPath = getAllParentDirPath(allURI);
		ArrayList<String> afterMergeAllParentDirPath = merge(allParentDirPath);
		for (String dirPath : afterMergeAllParentDirPath) {
			String dirTitle = new File(dirPath).getName();
			Boolean needUnit = false;
			if(dirTitle.equalsIgnoreCase("camera")){

				int camCount = Integer.parseInt(getSelectedImageCount(dirPath, allParentDirPath, needUnit));
				albumCameraCount = camCount;

				totalInSpecialFolders += albumCameraCount;
			}
			if(dirTitle.equalsIgnoreCase("screenshots")){
				int screenshotCount = Integer.parseInt(getSelectedImageCount(dirPath, allParentDirPath, needUnit));
				albumScreenshotCount = screenshotCount;
				totalInSpecialFolders += albumScreenshotCount;
			}
			if(dirTitle.equalsIgnoreCase("favourites")){
				int favouritesCount = Integer.parseInt(getSelectedImageCount(dirPath, allParentDirPath, needUnit));
				albumFavouritesCount = favouritesCount;
				totalInSpecialFolders += albumFavouritesCount;
			}
		}

		// Everything outside the three special folders, including Google Photos copies, counts as
		// "my album".
		albumMyAlbumCount = imageList.size() - totalInSpecialFolders;

	}

}
