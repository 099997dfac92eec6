package jp.co.elsadex.ocneo_wifi.utility;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 画面サイズ取得用ユーティリティクラス
 */
public class DisplayUtils {

    /**
     * 画面サイズを取得する
     * A new Point is returned on each call, so callers may change it.
     *
     * @param context コンテキスト
     * @return 画面サイズ（x：幅、y：高さ、単位：px）
     */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
