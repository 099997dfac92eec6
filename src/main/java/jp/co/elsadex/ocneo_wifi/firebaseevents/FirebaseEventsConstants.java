/*
 * Enums whose constant names are sent as analytics parameter values: FirebaseEvents turns them
 * into strings with String.valueOf. Renaming or recasing a constant therefore changes the reported
 * text. FirebaseScreen and ButtonId both have a Date constant, but they are separate types and are
 * passed as different parameters.
 */
package jp.co.elsadex.ocneo_wifi.firebaseevents;

public class FirebaseEventsConstants {
    // 遷移先画面定義
    public enum FirebaseScreen {
        Date,
        AlbumList,
        AlbumDetail,
        Authentication,
        Uploading,
        Notification,
        ImageDetail
    }

    // 機内モード定義
    public enum FlightMode {
        ON,
        OFF
    }
    // アップロード結果定義
    public enum TransmissionResult {
        Success,
        Error,
        Cancel,
    }

    // タップボタン定義
    public enum ButtonId {
        Menu,
        Date,
        Album,
        Deselection,
        Upload,
        AlbumSelect,
        Back,
        AllSelection,
        Next,
        Notification,
        PrivacyPolicy,
        TermOfUse,
        License,
        Cancel,
        OK,
        StopTransmitting,
        /**
         * Mixed-case names such as dialogOK are reported exactly as spelled, so they differ from
         * the plain OK constant.
         */
        dialogOK,
        dialogCancelButotn,
        dialogSetting,
        dialogUpdate,
        dialogUpdateCancel,
        dialogUpdateLater
    }

    // ダイアログTitle定義
    public enum DialogTitle {
        MEMORY_WARNING,  // 端末のメモリが限界になった場合
        DESELECT,        // 選択解除ダイアログ表示
        ERROR,           // 写真表示で発生するエラー
        SUCCESS,         // アルバム選択
        WARN_LOW_PIXEL,  // アップロード不可な解像度
        WARN_OVER_SELECT,//選択可能な画像枚数を超えた場合
        WARN_NOT_SUPPORT,//圧縮できない画像形式の場合
        GALLERY_PERMISSION, //ギャラリー設定リンクの設定
        LOCATION_PERMISSION,
        GOOGLEPHOTO_CAUTION,
        GOOGLEPHOTO_COPY_FAILED,
        GOOGLEPHOTO_NOT_FOUND,
        SSID_SELECT_GUIDE,
        UPDATE_DIALOG
    }
}
