/*
 * Shared constants for the app: intent extra keys, preference keys, timeouts in milliseconds,
 * count limits, a digit pattern, full activity class names and web page addresses for notices,
 * terms and privacy. Nested interfaces group related values, which callers read as static fields.
 */
package jp.co.elsadex.ocneo_wifi;

/**
 * 定数インターフェース
 */
public interface AppIConstants {

    /**
     * 定数（HOME）
     */
    // 画像一覧画面へ遷移する際のインターバル(単位：ms)
    int START_APPLICATION_INTERVAL = 1500;
    String START_DISP = "___dummy_album_uri___";

    /**
     * 定数（画像リスト）
     */
    // 選択したIDのリストのIntentキー
    String IMAGE_LIST = "imageList";

    /**
     * 定数（プレビュー画像）
     */
    // プレビュー開始位置のIntentキー
    // この名前でIntentを送る
    String PREVIEW_START_INDEX = "startIndex";

    /**
     * 定数（PinCode：暗証番号入力画面）
     */
    // 暗証番号の最大桁数
    int FOUR_DIGITS_NUMBER = 4;

    // Intentkey
    String KEY_PHOTO_PATH_ON_THUMBNAIL_LONG_CLICK = "KEY_PHOTO_PATH_ON_THUMBNAIL_LONG_CLICK";

    int PROCEED_INTERVAL = 5;

    /**
     * 定数（PinCode：画像選択画面）
     */
    int UPLOAD_MAX_NUMBER = 300;

    /**
     * 定数（イメージ画像関連）
     */
    int MIN_PIXEL_VALUE = 120;

    /**
     * 定数（アプリ疎通成功時のエラーコード）
     */
    int ERROR_CODE = 0;

    /**
     * 定数（SharridDB関連）
     */
    String PREFERENCES_KEY_DONT_SHOW_AGAIN = "jp.co.elsadex.app.dont_show_again";
    /**
     * Key under which AppBase stores the selected image URLs as a JSON array of {"url": ...}
     * objects.
     */
    String PREFERENCES_KEY_SELECT_IMAGE = "jp.co.elsadex.app.select_image";

    // 選択されたアルバム
    String PREFERENCES_KEY_SELECT_ALBUM_URI = "jp.co.elsadex.app.select_album_uri";

    // 120以下の画像のURI
    String PREFERENCES_KEY_LOW_PIXEL_IMAGE = "jp.co.elsadex.app.low_pixel_image";

    // 初回起動かのを保存する
    String PREFERENCES_KEY_FIRST_LAUNCH_AFTER_LOW_PIXCEL_CHANGED = "jp.co.elsadex.app.first_launch_after_low_pixcel_changed";

    /**
     * 定数（URL接続関連）
     */
    int CONNECTION_SUCCESS = 0;
    /**
     * ActivityBase treats only a result code equal to CONNECTION_SUCCESS (0) as success; any other
     * code, this one included, takes the error path.
     */
    int CONNECTION_ERROR = 1;
    /**
     * 120000 ms, two minutes; ActivityBase schedules its authentication TimeoutTask with it.
     */
    int TIMEOUT = 1000 * 60 * 2;
    /**
     * 300000 ms, five minutes.
     */
    int UPLOAD_TIMEOUT = 1000 * 60 * 5;

    /**
     * 定数（Wi-Fi接続関連）
     */
    int MAX_WIFI_NUMBER = 30;

    /**
     * 定数（複雑化回避のための）
     */
    String MATCH_NUMBER = "^[0-9]+$";
    String FLAG_TRUE = "TRUE";
    /**
     * Intent extra key that is set to true when a successful authentication opens the image list
     * screen.
     */
    String APPLICATION_START = "application_start";

    /**
     * 定数（各画面のフルクラス名）
     */
    String AUTHENTICATION_ACTIVITY = "jp.co.elsadex.ocneo_wifi.activity.AuthenticationActivity";
    /**
     * ActivityBase checks whether the caller's class name contains this string to decide whether
     * to stay on the current screen after authentication.
     */
    String SELECT_IMAGE_LIST_ACTIVITY = "jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity";
    String UPLOAD_STATUS_ACTIVITY = "jp.co.elsadex.ocneo_wifi.activity.UploadStatusActivity";

    /**
     * READ_TIMEOUT below is 10000 ms, ten seconds.
     */
    interface Notification{
        // お知らせ画像のURL
        String[] URL = {
                "https://app.vendor.example/apps/printapp/img/n1.jpg",
                "https://app.vendor.example/apps/printapp/img/n2.jpg",
                "https://app.vendor.example/apps/printapp/img/n3.jpg"
        };
        // 読み込みタイムアウト(単位：ms)
        int READ_TIMEOUT = 10 * 1000;
    }

    /**
     * Two addresses, one for Japanese and one for every other language.
     */
    interface Terms {
        // 利用規約のURL
        interface URL {
            String JAPANESE = "https://app.vendor.example/apps/printapp/terms/";
            String OTHERS = "https://app.vendor.example/apps/printapp-en/terms/";
        }
    }

    interface Privacy {
        // プライバシーポリシーのURL
        interface URL {
            String JAPANESE = "https://app.vendor.example/apps/printapp/privacy/";
            String OTHERS = "https://app.vendor.example/apps/printapp-en/privacy/";
        }
    }

    interface GooglePhotos {
        /**
         * A MIME wildcard that matches any image subtype, e.g. image/jpeg or image/png.
         */
        String AVAILABLE_TYPE = "image/*";
        String PACKAGE_NAME = "com.google.android.apps.photos";
    }
}
