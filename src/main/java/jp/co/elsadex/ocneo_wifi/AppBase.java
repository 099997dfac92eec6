/*
 * Application object that owns app-wide state: one WifiConnection, a private SharedPreferences
 * store and a static Context. All three are set in onCreate, so every preferences method and
 * getWifiStatusForCrashReport need onCreate to have run. Lists of image URLs are stored under
 * preference keys as a JSON array of objects with a url field, and each read rebuilds them into an
 * ArrayList. Exceptions go to Crashlytics with the current Wi-Fi state as a custom key, and Remote
 * Config is fetched once at startup.
 */
package jp.co.elsadex.ocneo_wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnection;
import jp.co.elsadex.ocneo_wifi.log.FileLoggingTree;
import jp.co.elsadex.ocneo_wifi.movie.ActionSettingsBean;
import jp.co.elsadex.ocneo_wifi.utility.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * アプリケーション全体の共通Applicationクラス
 *
 */
public class AppBase extends MultiDexApplication {

    // TAG
    private final String TAG = this.getClass().toString();

    // 画像上位選択リストの修正フラグ
    private boolean fixSelectImageList = false;

    // 設定保存用
    private SharedPreferences sp;

    // WifiConnectionのインスタンスはアプリ内で1つのみ保持する
    private WifiConnection wConnection;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes outside the primary dex can load
        // during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate()");
        super.onCreate();

        // Every list and album method below reads and writes this single store.
        sp = getSharedPreferences("", Context.MODE_PRIVATE);

        this.wConnection = new WifiConnection(getApplicationContext());
        // The static copy lets getContext and getWifiStatusForCrashReport reach a Context without
        // an instance; both see null until this line has run.
        mContext = this;

        // デバッグビルドではファイル出力用のTree（FileLoggingTree）をTimberに設定（plant）
        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            Timber.plant(new FileLoggingTree(getApplicationContext()));
        }

        // Remote Configの初期化
        initRemoteConfig();

    }

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * The minimum interval and the fetch argument are both 3600 s, so a fetch within an hour of
     * the previous one is served from cache. After a successful fetch, fetchAndActivate fetches
     * again under the same limit and activates the values; a failed fetch leaves the active values
     * as they were.
     */
    private void initRemoteConfig() {
        // 最小取得間隔を60秒x60分=1時間とする
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetch(3600)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.fetchAndActivate();
                        }
                    }
                });
    }


    @Override
    public void onTerminate() {
        super.onTerminate();

        // サービス停止処理
        this.stopService();
    }

    /**
     * サービス停止
     */
    public void stopService() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * Static and shared by all callers; it holds this Application once onCreate has run.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    /**
     * fixSelectImageList, topActivityHistory and actionSettingsBean live only in memory, are never
     * written to preferences, and start over when the process restarts.
     */
    public void setFixSelectImageList(boolean f) {
        this.fixSelectImageList = f;
    }

    public boolean getFixSelectImageList() {
        return this.fixSelectImageList;
    }

    public WifiConnection getWifiConnection() {
        return this.wConnection;
    }

    // 画面遷移履歴の保存領域
    private String topActivityHistory = null;

    public String getTopActivityHistory() {
        return topActivityHistory;
    }

    public void setTopActivityHistory(String topActivityHistory) {
        this.topActivityHistory = topActivityHistory;
    }

    private ActionSettingsBean actionSettingsBean;

    public ActionSettingsBean getActionSettingsBean() {
        return actionSettingsBean;
    }

    public void setActionSettingsBean(ActionSettingsBean actionSettingsBean) {
        this.actionSettingsBean = actionSettingsBean;
    }

    /**
     * SharedPerferencesに保存されているSelectedImageのListからURLの一覧を取得し返す。
     * @return 選択された画像のURL一覧
     */
    public ArrayList<String> getSelectImageList() {
        // Stored form: a list [a, b] is kept as [{"url":"a"},{"url":"b"}], and each element's url
        // is read back in order.
        ArrayList<String> selectedImageList = new ArrayList<>();
        String stringList = sp.getString(AppIConstants.PREFERENCES_KEY_SELECT_IMAGE, "");
        if(stringList != null) {
            try {
                if (!"".equals(stringList)) {
                    JSONArray jsonArray = new JSONArray(stringList);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        selectedImageList.add(jsonArray.getJSONObject(i).getString("url"));
                    }
                }
            }catch (JSONException e){
                LogUtil.e(TAG,"get selectImageList from sharedPreference JSONException!! "+e);
                sendCrashReport(e);
            }
        }
        return selectedImageList;
    }

    /**
     * URLのArrayListをshared preferenceに保存し,保存したURLのArrayListをLog出力する。
     * @param selectedImageList 選択された画像のURL一覧
     */
    public void setSelectImageList(ArrayList<String> selectedImageList) {
        // Each URL is wrapped as {"url": value}; a put failure is reported and the elements built
        // so far are still saved.
        JSONArray jArray = null;
        try {
            jArray = new JSONArray();
            for (int i = 0; i < selectedImageList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", selectedImageList.get(i));
                jArray.put(jsonObject);
            }
        }catch (JSONException e){
            LogUtil.e(TAG,"intput selectImageList to sharedPreference JSONException!!" +e);
            sendCrashReport(e);
        }

        // 選択メディアの保存
        sp.edit().putString(AppIConstants.PREFERENCES_KEY_SELECT_IMAGE, "").apply();
        // Both writes go through apply and the later one holds the JSON, so an empty list is
        // stored as [] and reads back as an empty list.
        if(jArray != null){
            sp.edit().putString(AppIConstants.PREFERENCES_KEY_SELECT_IMAGE, jArray.toString()).apply();
        }

        // 保存結果を表示（getの戻り値をそのままログ表示しているのは保存結果を確認したいため）
        LogUtil.d(TAG, "sharedPreference selectImageList : " + sp.getString(AppIConstants.PREFERENCES_KEY_SELECT_IMAGE, ""));
    }

    /**
     * SharedPerferencesに保存されているSelectImageのListを削除する。
     * @return 削除されたことが返る
     */
    public boolean clearSelectImageList() {
        // Stores the same value getSelectImageList treats as no list, so the next read returns an
        // empty list; the return value is always true.
        sp.edit().putString(AppIConstants.PREFERENCES_KEY_SELECT_IMAGE, "").apply();

        return true;
    }

    /**
     * SharedPerferencesに保存されているLowPixelImageのListからURLの一覧を取得し返す。
     * @return 画素数の低い画像のURL一覧
     */
    public ArrayList<String> getLowPixelImageList() {
        ArrayList<String> lowPixelImageList = new ArrayList<>();
        String stringList = sp.getString(AppIConstants.PREFERENCES_KEY_LOW_PIXEL_IMAGE, "");
        if (stringList != null) {
            try {
                if ("".equals(stringList)) {
                    // An empty stored value returns here, before the first-launch check, so the
                    // pruning and the flag reset below happen only once a list has been stored.
                    return lowPixelImageList;
                }
                JSONArray jsonArray = new JSONArray(stringList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    lowPixelImageList.add(jsonArray.getJSONObject(i).getString("url"));
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "get lowPixelImageList from sharedPreference JSONException!! " + e);
                // CrashlyticsにExceptionを記録する
                sendCrashReport(e);
            }
            // 初回起動の場合のみ画素数チェックを満たす画像をリストから除去する
            if (isFirstLaunchAfterLowPixelChaneged()) {
                // Prunes, saves the shorter list, then clears the flag, so the pixel checks run on
                // only one read; e.g. [a, b] where only b passes checkImagePixel is saved and
                // returned as [a].
                updateLowPixcelImageList(lowPixelImageList);
                setLowPixelImageList(lowPixelImageList);
                // 初回起動ではなくする
                sp.edit().putBoolean(
                        AppIConstants.PREFERENCES_KEY_FIRST_LAUNCH_AFTER_LOW_PIXCEL_CHANGED, false).apply();
            }
        }
        return lowPixelImageList;
    }

    // 画素数チェックを満たす画像をリストから除去する
    private void updateLowPixcelImageList(ArrayList<String> lowPixelImage){
        // Matches are collected first and removed after the loop, since removing inside a for-each
        // would throw ConcurrentModificationException; removeAll also drops duplicate entries of a
        // matched URL.
        List<String> removeList = new ArrayList<String>();
        for (String url: lowPixelImage) {
            if(ImageUtil.checkImagePixel(url)) {
                removeList.add(url);
            }
        }
        lowPixelImage.removeAll(removeList);
    }

    //これが初回起動かチェックする
    private boolean isFirstLaunchAfterLowPixelChaneged(){
        // Defaults to true when the key has never been written, so the first read on an install
        // counts as the first launch.
        return sp.getBoolean(
                AppIConstants.PREFERENCES_KEY_FIRST_LAUNCH_AFTER_LOW_PIXCEL_CHANGED, true);
    }

    /**
     * URLのListをshared preferenceに保存し,保存したURLのListをLog出力する。
     * @param lowPixelImageList 画素数の低い画像のURL一覧
     */
    public void setLowPixelImageList(List<String> lowPixelImageList) {
        // Uses the same {"url": value} element format as the selected image list, so both lists
        // parse the same way.
        JSONArray jArray = new JSONArray();
        try {
            for (String prohibitImage : lowPixelImageList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", prohibitImage);
                jArray.put(jsonObject);
            }
        }catch (JSONException e){
            LogUtil.e(TAG,"intput lowPixelImageList to sharedPreference JSONException!!" +e);
            // CrashlyticsにExceptionを記録する
            sendCrashReport(e);
        }
        sp.edit().putString(AppIConstants.PREFERENCES_KEY_LOW_PIXEL_IMAGE, "").apply();
        sp.edit().putString(AppIConstants.PREFERENCES_KEY_LOW_PIXEL_IMAGE, jArray.toString()).apply();
        // 保存結果を表示（getの戻り値をそのままログ表示しているのは保存結果を確認したいため）
        LogUtil.d(TAG, "sharedPreference lowPixelImageList : " + sp.getString(AppIConstants.PREFERENCES_KEY_LOW_PIXEL_IMAGE, ""));
    }

    /**
     * 選択されたアルバムのURIを保存する。
     */
    public void saveSelectedAlbumURI(String id) {
        sp.edit().putString(AppIConstants.PREFERENCES_KEY_SELECT_ALBUM_URI, "").apply();
        // Overwrites any previous album; a stored empty value is read back as null by
        // getSelectedAlbumURI.
        sp.edit().putString(AppIConstants.PREFERENCES_KEY_SELECT_ALBUM_URI, id).apply();

        // 保存結果を表示（getの戻り値をそのままログ表示しているのは保存結果を確認したいため）
        LogUtil.d(TAG, "sharedPreference selectImageList : " + sp.getString(AppIConstants.PREFERENCES_KEY_SELECT_ALBUM_URI, ""));
    }

    /**
     * 保存されたアルバムのURIを返す。未保存の場合はnullを返す。
     */
    public String getSelectedAlbumURI() {
        String selectAlbum = sp.getString(AppIConstants.PREFERENCES_KEY_SELECT_ALBUM_URI, "");
        // Turns the empty default into null, so callers need to test only for null when no album
        // is saved.
        if(selectAlbum != null && selectAlbum.isEmpty()){
            selectAlbum = null;
        }
        return selectAlbum;
    }

    /**
     * Firebase Crashlyticsにエラーパラメータを通知する
     * ①1→エラーコード
     * ②2→Exception
     * @param t
     * @param errorCode
     */
    public void sendCrashReport(Throwable t,int errorCode) {
        // Adds errorCd before delegating, so the recorded exception carries both the code and the
        // wifiStatus key set by the one-argument form.
        FirebaseCrashlytics.getInstance().setCustomKey("errorCd",errorCode);

        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            // Timber.logの第一引数 (priority) に1を指定する
            Timber.log(1, t, errorCode + "", getWifiStatusForCrashReport());
        }

        sendCrashReport(t);
    }

    /**
     * Firebase Crashlyticsにエラーパラメータを通知する
     * ①1→Exception
     * @param t
     */
    public void sendCrashReport(Throwable t) {
        // カスタムキーを追加
        FirebaseCrashlytics.getInstance().setCustomKey("wifiStatus", getWifiStatusForCrashReport());
        // The custom key is set before recordException so that it is attached to this report.
        FirebaseCrashlytics.getInstance().recordException(t);

        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            // Timber.logの第一引数 (priority) に1を指定する
            Timber.log(1, t, getWifiStatusForCrashReport());
        }
    }

    /**
     * Crashlyticsに送信するWi-Fiの状態を取得し返す。
     * @return
     */
    public String getWifiStatusForCrashReport(){
        // Goes through the static mContext, so calling this before onCreate throws
        // NullPointerException.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiStatus = wifiManager.getWifiState();
        switch (wifiStatus){
            case WifiManager.WIFI_STATE_ENABLING:
                return "WIFI_STATE_ENABLING";
            case WifiManager.WIFI_STATE_ENABLED:
                return "WIFI_STATE_ENABLED";
            case WifiManager.WIFI_STATE_DISABLING:
                return "WIFI_STATE_DISABLING";
            case WifiManager.WIFI_STATE_DISABLED:
                return "WIFI_STATE_DISABLED";
            case WifiManager.WIFI_STATE_UNKNOWN:
                return "WIFI_STATE_UNKNOWN";
            default:
                // A state outside the five WifiManager constants yields null, and null is then
                // passed on as the wifiStatus value.
                return null;
        }
    }
}
