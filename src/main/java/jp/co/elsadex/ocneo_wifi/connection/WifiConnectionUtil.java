/*
 * Turns the numeric error codes in WifiIConstants into user-facing message text, and turns the
 * airplane-mode state into a fixed suffix string. checkErrorCode sorts each code into a group,
 * picks one resource-backed message per group, and for some groups lets the Android API level
 * choose between two refused-connection texts. Every result except cancellation then gets the code
 * and the caller's extra detail appended. Referencing the message constants makes WifiIConstants
 * load its strings from AppBase's context, so that context must already be usable.
 */
package jp.co.elsadex.ocneo_wifi.connection;

import android.content.Context;
import android.os.Build;

import jp.co.elsadex.ocneo_wifi.utility.WifiScanUtil;

/**
 * WIFI接続ユーティルたクラス
 *
 */
public class WifiConnectionUtil {

  /**
   * エラーコードを見てメッセージを返す
   *
   * @param エラーコード
   * @param エラー内容
   * @return メッセージ内容
   */
  public static String checkErrorCode(int errorCode, String moreIfoCmt) {

    // Every branch, including default, assigns errMessage, so it is never null once the switch
    // ends.
    String errMessage = null;
    // Only the cancellation code sets this flag, and it decides whether the returned text carries
    // the code and the extra detail.
    boolean isCancel = false;
    switch (errorCode) {
        case WifiIConstants.ERROR_CODE_TIMEOUT_ERROR:                                                           //998 タイムアウト
            errMessage = WifiIConstants.ERROR_MESSAGE_TIMEOUT_ERROR;
            break;
        // Cancellation uses MESSAGE_UPLOAD_CANCELED and sets isCancel, so the caller gets that
        // message with no code or detail appended.
        case WifiIConstants.ERROR_CODE_OPERATION_CANCELLED:                                                     // 999 アップロードキャンセル
            errMessage = WifiIConstants.MESSAGE_UPLOAD_CANCELED;
            isCancel = true;
            break;
        case WifiIConstants.ERROR_CODE_1003:                                                                    //1003 Wi-Fi未接続
            errMessage = WifiIConstants.ERROR_MESSAGE_WIFI_TURN_ON;
            break;
        case WifiIConstants.ERROR_CODE_1001:                                                                    //1001 パスワード認証NG
            errMessage = WifiIConstants.ERROR_MESSAGE_PASSWORD_RETRY;
            break;
        case WifiIConstants.ERROR_CODE_SYSTEM_ERROR:                                                            //9998 システムエラー
            errMessage = WifiIConstants.ERROR_MESSAGE_SYSTEM_ERROR;
            break;
        case WifiIConstants.ERROR_CODE_1002:                                                                    //1002 Wi-Fi利用不可端末
            errMessage = WifiIConstants.ERROR_MESSAGE_WIFI_TURN_OFF;
            break;
        // 1101 shares the generic Wi-Fi connection message with 1006 and 1007 below. Only the code
        // appended at the end tells them apart.
        case WifiIConstants.ERROR_CODE_1101:                                                                    //1101 Android OS = 6.0 Wi-Fi接続エラー
            errMessage = WifiIConstants.ERROR_MESSAGE_WIFI_CONNECTION_ERROR;
            break;
        // 1006 has no statements of its own, so it falls through to 1007's assignment.
        case WifiIConstants.ERROR_CODE_1006:                                                                    //1006 WiFi接続状態取得発生エラー
        case WifiIConstants.ERROR_CODE_1007:                                                                    //1007 WiFi接続失敗
            errMessage = WifiIConstants.ERROR_MESSAGE_WIFI_CONNECTION_ERROR;
            break;
        // 1100 alone maps to the separate "_q" variant of the connection message.
        case WifiIConstants.ERROR_CODE_1100:
            errMessage = WifiIConstants.ERROR_MESSAGE_WIFI_CONNECTION_ERROR_Q;
            break;
        // 3025 and 3026 always give the generic refused message, whatever the OS version.
        case WifiIConstants.ERROR_CODE_3025:                                                                    //3025 送信ファイルに未送信NG
        case WifiIConstants.ERROR_CODE_3026:                                                                    //3026 送信ファイルに未送信NG
            errMessage = WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED;
            break;
        case WifiIConstants.ERROR_CODE_3021:                                                                    //3021 未接続状態
        case WifiIConstants.ERROR_CODE_3022:                                                                    //3022 既に別端末と接続
        case WifiIConstants.ERROR_CODE_3023:                                                                    //3023 異なるTCPポートと接続
        case WifiIConstants.ERROR_CODE_3024:                                                                    //3024 接続許可なし
            // Build.VERSION_CODES.Q is API level 29. For example, on API 29 or above 3021 yields
            // the 3024-specific text, and on API 28 it yields the generic refused text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                errMessage = WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED_3024;
            } else {
                errMessage = WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED;
            }
            break;
        // This group uses the opposite condition from the 3021–3024 group. P is API level 28, so
        // API 28 and below get the 3024-specific text and API 29 and above get the generic one.
        // For example, on API 29 code 3001 yields the generic text while 3021 yields the 3024
        // text.
        case WifiIConstants.ERROR_CODE_1004:                                                                    //1004 カメラと異なるSSIDに接続
        case WifiIConstants.ERROR_CODE_1005:                                                                    //1005 カメラとWifi接続不可
        case WifiIConstants.ERROR_CODE_3020:                                                                    //3020 既に接続されている
        case WifiIConstants.ERROR_CODE_3001:                                                                    //3001 接続拒否
        case WifiIConstants.ERROR_CODE_3004:                                                                    //3004 設定情報クリアエラー
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                errMessage = WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED_3024;
            } else {
                errMessage = WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED;
            }
            break;
        // All five upload-file codes collapse into one image-not-found message, so only the
        // appended code distinguishes them.
        case WifiIConstants.ERROR_CODE_2000:                                                                    //2000 アップロードファイルなし
        case WifiIConstants.ERROR_CODE_2001:                                                                    //2001 送信ファイルが重複
        case WifiIConstants.ERROR_CODE_2002:                                                                    //2002 送信ファイルが取得不可
        case WifiIConstants.ERROR_CODE_2003:                                                                    //2003 10MB超のファイルあり
        case WifiIConstants.ERROR_CODE_2004:                                                                    //2004 指定拡張子以外のファイルを送信
            errMessage = WifiIConstants.ERROR_MESSAGE_IMAGE_NOT_FOUND;
            break;
        case WifiIConstants.ERROR_CODE_UNKNOWN_ERROR:                                                           //9999 その他エラー
            errMessage = WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR;
            break;
        // Any code without a case gets the upload-retry message. For example, 1008, 3000, 3002 and
        // every 5xxx code end up here.
        default:
            errMessage = WifiIConstants.ERROR_MESSAGE_UPLOAD_RETRY;
            break;
    }

    // For example, code 1001 with moreIfoCmt "x" returns the password-retry text, then a newline,
    // "ErrorCode : 1001", a newline and "x". A null moreIfoCmt is concatenated as the text "null".
    if (!isCancel) {
      return errMessage + "\nErrorCode : " + errorCode + "\n" + moreIfoCmt;
    } else {
      // The cancellation text is returned on its own and moreIfoCmt is ignored.
      return errMessage;
    }
  }

  /**
   * 機内モードの状態を取得する
   *
   * @param context
   * @return 機内モードの状態
   */
  public static String getFlightModePostfix(Context context) {

    String flightmode;
    // The suffix depends only on what WifiScanUtil.isFlightModeEnabled reports for the given
    // context.
    if (WifiScanUtil.isFlightModeEnabled(context)) {
      flightmode = WifiIConstants.FLIGHTMODE_ON_POSTFIX;

    } else {
      flightmode = WifiIConstants.FLIGHTMODE_OFF_POSTFIX;
    }
    return (flightmode);
  }

}
