package jp.co.elsadex.iah.logic.network.app;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * WebアプリURL関連ユーティリティ
 */
public class WebAppUrlUtil {

    /**
     * パラメータからクエリ文字列を作成する
     * Keys and values are URL-encoded as UTF-8 and joined as k=v&k=v in the map's iteration order.
     *
     * @param params パラメータ
     * @return クエリ文字列
     * @throws UnsupportedEncodingException UTF-8が使用できない場合
     */
    public static String createQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
