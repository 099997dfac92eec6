/*
 * Application subclass that records at startup whether the build is debuggable and offers two
 * connectivity checks. onCreate stores the debuggable flag in a static field that the static
 * isDebuggable() reads, so that accessor reports false until onCreate has run. isNetworkConnected
 * gives a yes/no answer from the active network. isConnect returns 0 or -1 after inspecting the
 * transport type, logging Wi-Fi link details or the mobile carrier name on the way. onTerminate
 * calls the public stopService hook after the framework's own teardown.
 */
package jp.co.elsadex.iah;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import jp.co.elsadex.iah.common.util.DebugUtil;
import jp.co.elsadex.iah.common.util.LogUtil;

public class ApplicationBase extends Application {

    /**
     * Built from the runtime class, so a subclass logs under its own class name; toString yields
     * text of the form "class ..." rather than the simple name.
     */
    private final String TAG = this.getClass().toString();
    private static boolean isDebuggable;

    @Override
    public void onCreate() {
        // Set before super.onCreate from the application context; anything reading isDebuggable()
        // earlier in process startup sees the default false.
        ApplicationBase.isDebuggable = DebugUtil.isDebuggable(getApplicationContext());

        LogUtil.d(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Runs after super.onTerminate, so the framework teardown comes before the hook.
        stopService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void stopService() {

    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the result is false. Unlike isConnect, it does not null-check the
     * ConnectivityManager.
     */
    public boolean isNetworkConnected() {

        // ネットワーク使用可否分岐
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is read once, so the network cannot change between the check and
        // the read.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }

    /**
     * 端末と接続状態を取得
     *
     * @return0：正常結果
     * -1：異常結果
     */
    public int isConnect() {
        // Both managers are fetched up front; either may be null, and each later use is guarded.
        TelephonyManager tManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        ConnectivityManager cManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = null;

        if (null != cManager) {
            nInfo = cManager.getActiveNetworkInfo();
            LogUtil.d(TAG, "isConnect get netInfo success");
        } else {
            LogUtil.d(TAG, "isConnect no netInfo");
        }

        // Covers both cases: a missing ConnectivityManager and no active network.
        if (null == nInfo) // 未接続
        {
            LogUtil.d(TAG, "lineType=Desabled");
            return -1;
        }

        // Wi-Fi returns 0 once the radio is enabled. Link speed, RSSI, BSSID, MAC, SSID and
        // carrier are only logged and never affect the result. If WifiManager is null, the enabled
        // check is skipped and the method still reaches 0.
        if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifimanager = (WifiManager) this.getSystemService(WIFI_SERVICE);
            WifiInfo info = null;

            if (wifimanager != null) {
                // Wi-Fiが有効状態でなければ使用不可
                if (wifimanager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    LogUtil.d(TAG, "wifi can not be used.");
                    return -1;
                }

                info = wifimanager.getConnectionInfo();
            }

            // Empty defaults keep these values non-null in the log line when no WifiInfo is
            // available.
            String Throughput = "";
            String electricFieldStrength = "";
            String bssid = "";
            String macAddress = "";
            String ssid = "";

            if (null != info) {
                Throughput = Integer.toString(info.getLinkSpeed());
                electricFieldStrength = Integer.toString(info.getRssi());
                bssid = info.getBSSID();
                macAddress = info.getMacAddress();
                ssid = info.getSSID();
            }

            String careerName = "";
            // キャリア名を取得
            if (null != tManager) {
                careerName = tManager.getNetworkOperatorName();
            }

            LogUtil.d(TAG, "Throughput=" + Throughput + ",electricFieldStrength=" + electricFieldStrength + ",bssid=" + bssid + ",macAddress=" + macAddress + "ssid=" + ssid + "careerName=" + careerName);

        } else if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile is the only branch whose result depends on TelephonyManager, and a null
            // manager yields -1. The "3G" label is fixed and is logged whatever the actual radio
            // technology.
            if (tManager != null) {
                String careerName = tManager.getNetworkOperatorName();
                // 接続種別を文字列で取得
                String lineType = "3G";
                LogUtil.d(TAG, "lineType=" + lineType + ",careerName=" + careerName);

                // モバイル通信（3G等）は接続状態が2の場合"MOBILE(3G)で接続中"と判断
                if (tManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                    LogUtil.d(TAG, "isConnect data connected (type_mobile)");
                    return 0;
                } else {
                    LogUtil.d(TAG, "mobile can not be used.");
                    return -1;
                }
            } else {
                LogUtil.d(TAG, "mobile can not be used(telephonyManager is null).");
                return -1;
            }
        } else {
            // Any other transport type, such as Ethernet, is only logged and falls through to the
            // 0 result.
            LogUtil.d(TAG, "lineType=Other");
        }

        LogUtil.d(TAG, "isConnect success");
        return 0;
    }

    /**
     * Static accessor for the flag cached in onCreate, usable without an Application instance.
     */
    public static boolean isDebuggable() {
        return isDebuggable;
    }
}
