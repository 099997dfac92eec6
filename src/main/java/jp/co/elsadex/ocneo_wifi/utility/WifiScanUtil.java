package jp.co.elsadex.ocneo_wifi.utility;

import android.content.Context;
import android.provider.Settings;

/**
 * Wi-Fi関連の端末状態を取得するユーティリティクラス
 */
public class WifiScanUtil {

    /**
     * 機内モードの状態を取得する
     *
     * @param context コンテキスト
     * @return 機内モードがONならtrue
     */
    public static boolean isFlightModeEnabled(Context context) {
        // Settings.Global.AIRPLANE_MODE_ON は0以外でON
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
