/*
 * Integer codes for warnings, errors and an exit confirmation, held as implicitly static final
 * interface fields. Every value is distinct, so comparing with == identifies one case.
 */
package jp.co.elsadex.iah;

public interface ErrorCodeIConstants {

    int WARN_NOT_SUPPORT = 9809;

    int WARN_NO_IMAGE_INFO = 9808;

    /**
     * 警告：選択枚数が、多すぎます。
     */
    int WARN_OVER_SELECT = 9202;

    /**
     * 警告：選択されたファイルにサポートされていないファイルが含まれておりますが、よろしいですか？
     */
    int WARN_HAVE_LOW_PIXEL = 9205;

    /**
     * 警告：選択枚数が、多く、サポートされていないファイルが含まれますが、よろしいですか？
     */
    int WARN_OVER_SELECT_WITH_LOW_PIXEL = 9204;

    /**
     * 異常：ランタイムパーミッションの設定が許可選択されませんでした。
     */
    int WARN_RUNTIME_PERMISSION = 9203;

    /**
     * ネットワークが切断されています。接続方法を選択してください。
     */
    int ERROR_NETWORK_DISCONNECTED = 9000;

    /**
     * サーバーの処理が失敗しました。
     */
    int ERROR_INVALID_HTTP_STATUS = 9100;

    /**
     * サーバーが応答しません。サーバーが動作しているかどうかを確認してください。
     */
    int ERROR_SERVER_NOT_RESPONDED = 9101;

    /**
     * 異常：アプリが終了されました。
     */
    int ERROR_EXIT = 9822;

    /**
     * 異常：アプリが終了されました。
     */
    int CONFIRM_EXIT = 9887;

    /**
     * メッセージ：インターネットに接続し、再度アクセスして下さい。
     */
    int ERROR_CONNECT_INTERNET = 9823;

    /**
     * InstaAlbumError
     */
    int ERROR_OTHER = 9999;
}
