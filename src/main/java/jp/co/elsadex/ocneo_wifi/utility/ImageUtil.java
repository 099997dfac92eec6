package jp.co.elsadex.ocneo_wifi.utility;

import android.graphics.BitmapFactory;

import jp.co.elsadex.ocneo_wifi.AppIConstants;

/**
 * 画像チェック用ユーティリティクラス
 */
public class ImageUtil {

    /**
     * 画像の画素数チェック
     * Only the header is decoded (inJustDecodeBounds), so no pixel memory is allocated.
     *
     * @param path 画像ファイルのパス
     * @return 幅・高さともにMIN_PIXEL_VALUE以上ならtrue、未満またはデコードできない場合はfalse
     */
    public static boolean checkImagePixel(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // デコードできない場合、outWidth・outHeightは-1のまま
        return options.outWidth >= AppIConstants.MIN_PIXEL_VALUE
                && options.outHeight >= AppIConstants.MIN_PIXEL_VALUE;
    }
}
