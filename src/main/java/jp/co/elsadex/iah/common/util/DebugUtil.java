package jp.co.elsadex.iah.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * デバッグ判定ユーティリティ
 */
public class DebugUtil {

    /**
     * デバッグ可能なビルドか判定する
     * Reads FLAG_DEBUGGABLE of the app's own ApplicationInfo, i.e. android:debuggable of the
     * installed package.
     *
     * @param context コンテキスト
     * @return true：デバッグ可能 false：リリース
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
