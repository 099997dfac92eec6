package jp.co.elsadex.iah.common.util;

import android.util.Log;

/**
 * ログ出力ユーティリティ
 * Thin wrapper over android.util.Log so that library and app code log through one place.
 */
public class LogUtil {

    /**
     * デバッグログ出力
     *
     * @param tag タグ
     * @param msg メッセージ
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * エラーログ出力
     *
     * @param tag タグ
     * @param msg メッセージ
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
