/*
 * Shared constants for the Wi-Fi connection code: numeric error codes, JSON and parameter key
 * names, Wi-Fi state labels, success/failure flags, airplane-mode suffixes, and localized message
 * strings. As interface fields, all of them are implicitly public, static and final. The int and
 * String literals are compile-time constants and are inlined where they are used. The
 * ERROR_MESSAGE_* and MESSAGE_* fields are not: they are computed when the interface is first
 * initialized, by asking AppBase's context for its resources. Two names, ERROR_CODE_4000 and
 * ERROR_CODE_INFORMATION_CLEAR_ERROR, share the value 4000, so a switch can list only one of them.
 */
package jp.co.elsadex.ocneo_wifi.connection;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.R;

/**
 * WIFIクラス内のインターフェース
 */
public interface WifiIConstants {

  /** Errorcode（タイムアウト） */
  int ERROR_CODE_TIMEOUT_ERROR = 998;
  /** Errorcode（アップロードキャンセル） */
  int ERROR_CODE_OPERATION_CANCELLED = 999;
  /** Errorcode（パスワード認証NG） */
  int ERROR_CODE_1001 = 1001;
  /** Errorcode（Wi-Fi未接続） */
  int ERROR_CODE_1003 = 1003;
  /** Errorcode（Wi-Fi利用不可端末） */
  int ERROR_CODE_1002 = 1002;
  /** Errorcode（カメラと異なるSSIDに接続） */
  int ERROR_CODE_1004 = 1004;
  /** Errorcode（カメラとWifi接続不可）*/
  int ERROR_CODE_1005 = 1005;
  /** Errorcode（WiFi接続状態取得発生エラー）*/
  int ERROR_CODE_1006 = 1006;
  /** Errorcode（WiFi接続失敗）*/
  int ERROR_CODE_1007 = 1007;
  /** Errorcode（WiFi接続失敗）*/
  int ERROR_CODE_1008 = 1008;
  /** Errorcode（Wi-Fi接続エラーAndroid 10）*/
  int ERROR_CODE_1100 = 1100;
  /** Errorcode（Android OS = 6.0 Wi-Fi接続エラー） */
  int ERROR_CODE_1101 = 1101;
  /** Errorcode（アップロードファイルなし）*/
  int ERROR_CODE_2000 = 2000;
  /** Errorcode（送信ファイルが重複）*/
  int ERROR_CODE_2001 = 2001;
  /** Errorcode（送信ファイルが取得不可）*/
  int ERROR_CODE_2002 = 2002;
  /** Errorcode（10MB超のファイルあり）*/
  int ERROR_CODE_2003 = 2003;
  /** Errorcode（指定拡張子以外のファイルを送信）*/
  int ERROR_CODE_2004 = 2004;
  /**
   * 3000 has no case in WifiConnectionUtil.checkErrorCode, so it falls to the upload-retry default
   * message.
   */
  int ERROR_CODE_3000 = 3000;
  /** Errorcode（接続拒否）*/
  int ERROR_CODE_3001 = 3001;
  /** Errorcode（サーバーエラー）*/
  int ERROR_CODE_3002 = 3002;
  /** Errorcode（認証コード不正）*/
  int ERROR_CODE_3003 = 3003;
  /** Errorcode（設定情報クリアエラー）*/
  int ERROR_CODE_3004 = 3004;
  /** Errorcode（認証コード残り表示数なし）*/
  int ERROR_CODE_3005 = 3005;
  /** Errorcode（apiバージョン整合ＮＧ）*/
  int ERROR_CODE_3006 = 3006;
  /** Errorcode（再認証モードからのapi指定ＮＧ）*/
  int ERROR_CODE_3007 = 3007;
  /** Errorcode（接続数超過）*/
  int ERROR_CODE_3008 = 3008;
  /** Errorcode（再認証では未サポートapi）*/
  int ERROR_CODE_3009 = 3009;
  /** Errorcode（apiバージョン形式エラー）*/
  int ERROR_CODE_3010 = 3010;
  /** Errorcode（アップロード情報なしエラー）*/
  int ERROR_CODE_3011 = 3011;
  /** Errorcode（パラメータ指定エラー）*/
  int ERROR_CODE_3012 = 3012;
  /** Errorcode（既に接続されている）*/
  int ERROR_CODE_3020 = 3020;
  /** Errorcode（未接続状態）*/
  int ERROR_CODE_3021 = 3021;
  /** Errorcode（既に別端末と接続）*/
  int ERROR_CODE_3022 = 3022;
  /** Errorcode（TCPポートが異なる場合）*/
  int ERROR_CODE_3023 = 3023;
  /** Errorcode（接続許可なし）*/
  int ERROR_CODE_3024 = 3024;
  /** Errorcode（送信ファイルに未送信NG）*/
  int ERROR_CODE_3025 = 3025;
  /** Errorcode（送信ファイルに未送信NG）*/
  int ERROR_CODE_3026 = 3026;
  /** Errorcode（プロビジョニングなし）*/
  int ERROR_CODE_3100 = 3100;
  /** Errorcode（プロビジョニング情報取得エラー）*/
  int ERROR_CODE_3101 = 3101;
  /** Errorcode（プロビジョニング情報登録エラー）*/
  int ERROR_CODE_3102 = 3102;
  /** Errorcode（プロビジョニング情報削除エラー）*/
  int ERROR_CODE_3103 = 3103;
  /** Errorcode（カメラ固有識別名取得エラー）*/
  int ERROR_CODE_3104 = 3104;
  /** Errorcode（なりすまし防止設定エラー）*/
  int ERROR_CODE_3105 = 3105;
  /** Errorcode（作成アカウント数上限到達）*/
  int ERROR_CODE_3200 = 3200;
  /** Errorcode（使用不可文字列使用）*/
  int ERROR_CODE_3201 = 3201;
  /** Errorcode（グループ名・アカウント名・パスワード誤り）*/
  int ERROR_CODE_3202 = 3202;
  /** Errorcode（システムエラー）*/
  int ERROR_CODE_3203 = 3203;
  /** Errorcode（RFC3310 Digest認証失敗）*/
  int ERROR_CODE_3204 = 3204;
  /** Errorcode（API不指定エラー）*/
  int ERROR_CODE_3205 = 3205;
  /** Errorcode（情報クリアエラー）*/
  int ERROR_CODE_4000 = 4000;
  /** Errorcode（情報クリアエラー）*/
  int ERROR_CODE_INFORMATION_CLEAR_ERROR = 4000;
  /** Errorcode（仕様不正）*/
  int ERROR_CODE_5000 = 5000;
  /** Errorcode（既にwebRTCを利用している）*/
  int ERROR_CODE_5001 = 5001;
  /** Errorcode（賞味期限切れ）*/
  int ERROR_CODE_5002 = 5002;
  /** Errorcode（本文解析エラー）*/
  int ERROR_CODE_5003 = 5003;
  /** Errorcode（新規接続令否）*/
  int ERROR_CODE_5100 = 5100;
  /** Errorcode（シグナリングコネクションが切れた）*/
  int ERROR_CODE_5101 = 5101;
  /** Errorcode（pingが途絶えた）*/
  int ERROR_CODE_5102 = 5102;
  /** Errorcode（接続先が見つからない）*/
  int ERROR_CODE_5103 = 5103;
  /** Errorcode（接続先機材のROMバージョンが古い）*/
  int ERROR_CODE_5200 = 5200;
  /** Errorcode（requestIdが一致しない）*/
  int ERROR_CODE_5201 = 5201;
  /** Errorcode（タイムアウト）*/
  int ERROR_CODE_5202 = 5202;
  /** Errorcode（リソース不足）*/
  int ERROR_CODE_5203 = 5203;
  /** Errorcode（録画許可を得られない）*/
  int ERROR_CODE_5300 = 5300;
  /** Errorcode（録画開始に失敗した）*/
  int ERROR_CODE_5301 = 5301;
  /** Errorcode（既に録画を開始している）*/
  int ERROR_CODE_5302 = 5302;
  /** Errorcode（すでに利用している）*/
  int ERROR_CODE_5303 = 5303;
  /** Errorcode（一時的にサービス提供できない）*/
  int ERROR_CODE_5304 = 5304;
  /** Errorcode（サーバーから録音中断された）*/
  int ERROR_CODE_5400 = 5400;
  /** Errorcode（録音許可を得られない）*/
  int ERROR_CODE_5401 = 5401;
  /** Errorcode（録音の途中に異常発生し中断する)*/
  int ERROR_CODE_5402 = 5402;
  /** Errorcode（すでに利用している）*/
  int ERROR_CODE_5403 = 5403;
  /** Errorcode（動画が受信できなかった）*/
  int ERROR_CODE_5500 = 5500;
  /** Errorcode（動画の受信タイムアウト）*/
  int ERROR_CODE_5501 = 5501;
  /** Errorcode（すでに同じ動画を受信している)*/
  int ERROR_CODE_5502 = 5502;
  /** Errorcode（カメラの電源が切れた)*/
  int ERROR_CODE_5503 = 5503;
  /** Errorcode（画像が受信できなかった)*/
  int ERROR_CODE_5504 = 5504;
  /** Errorcode（動画停止が失敗した）*/
  int ERROR_CODE_5600 = 5600;
  /** Errorcode（サーバーから録画停止した）*/
  int ERROR_CODE_5601 = 5601;
  /** Errorcode（カメラ電源Offのため録画停止した)*/
  int ERROR_CODE_5602 = 5602;
  /** Errorcode（シグナリングコネクションが切れたため録画停止した)*/
  int ERROR_CODE_5603 = 5603;
  /** Errorcode（DataHandlerとの開放に失敗した）*/
  int ERROR_CODE_5604 = 5604;
  /** Errorcode（カメラがオンオフを繰り返している場合に発生うる、PC場合はここが発生したらサポート要请するになります）*/
  int ERROR_CODE_5605 = 5605;
  /** Errorcode（FW更新中にデバイスに異常発生した、PC場合はここが発生したらサポート要请するになります）*/
  int ERROR_CODE_5606 = 5606;
  /** Errorcode（オーディオ処理エラー）*/
  int ERROR_CODE_5700 = 5700;
  /** Errorcode（Trackがnullになった）*/
  int ERROR_CODE_5701 = 5701;
  /** Errorcode（Playbackエラー）*/
  int ERROR_CODE_5702 = 5702;
  /** Errorcode（音声処理中なのに、録画開始している）*/
  int ERROR_CODE_5703 = 5703;
  /** Errorcode（Audioのofferエラー（SDP生成エラー））*/
  int ERROR_CODE_5704 = 5704;
  /** Errorcode（オーディオ録音できなかった）*/
  int ERROR_CODE_5705 = 5705;
  /** Errorcode（録音途中で録音を強制的に終了させる）*/
  int ERROR_CODE_5706 = 5706;
  /** Errorcode（VideoのREDライフタイムｔｉｍｅｏｕｔ）*/
  int ERROR_CODE_5711 = 5711;
  /** Errorcode（AudioのREDライフタイムｔｉｍｅｏｕｔ）*/
  int ERROR_CODE_5712 = 5712;
  /** アップロードエラー */
  int ERROR_CODE_UNKNOWN_ERROR = 9999;
  /** アップロードエラー */
  int ERROR_CODE_SYSTEM_ERROR = 9998;

  /** ミニムムIP設定 */
  String JSON_PARAM_ENV_ID = "envId";
  /** ミニムムIP設定 */
  String JSON_PARAM_ACTION_SETTING_BEAN = "ActionSettingsBean";

  /** アップロード適合の値 */
  String JSON_PARAM_PICTURE_EXT = "useablePictureExt";
  /**
   * These keys belong to the same group as JSON_PARAM_PICTURE_EXT. The values are the literal
   * field names, so they must match the JSON exactly, including case.
   */
  String JSON_PARAM_MOVIE_EXT = "useableMovieExt";
  String JSON_PARAM_MOVIE_FLAG = "loadableMoveFlag";
  String JSON_PARAM_PLAYBACK_TIME = "moviePlaybackTime";

  /** JSONデータから取得項目定義 */
  String KEY_ERROR_CD = "errorCd";
  /**
   * Read from the same JSON as KEY_ERROR_CD, by exact key name.
   */
  String KEY_WIFI_STATUS = "wifiStatus";

  /** エラー情報（遠隔録画WS通信用） */
  public static final String ERROR_CODE_UNKNOWN = "9999";
  /** エラー情報（遠隔録画WS通信用） */
  public static final String WIFI_STATE_DISABLED_STR = "WIFI_STATE_DISABLED";
  /** エラー情報（遠隔録画WS通信用） */
  public static final String WIFI_STATE_DISABLING_STR = "WIFI_STATE_DISABLING";
  /** エラー情報（遠隔録画WS通信用） */
  public static final String WIFI_STATE_ENABLED_STR = "WIFI_STATE_ENABLED";
  /** エラー情報（遠隔録画WS通信用） */
  public static final String WIFI_STATE_ENABLING_STR = "WIFI_STATE_ENABLING";
  /**
   * These five labels repeat the names of Android's WifiManager WIFI_STATE_* constants as text
   * rather than as their int values.
   */
  public static final String WIFI_STATE_UNKNOWN_STR = "WIFI_STATE_UNKNOWN";
  /** パラメータキー（エラーコード） */
  public static final String PARAM_ERROR_CODE = "errorCode";
  /** パラメータキー（エラー内容） */
  public static final String PARAM_ERROR_MESSAGE = "errorMessage";
  /** パラメータキー（エラー例外） */
  public static final String PARAM_ERROR_EXCEPTION = "errorException";
  /**
   * Numerically equal to the eCode values AsyncTaskResult assigns: 0 for a normal result and 1 for
   * an error result.
   */
  public static final int SUCCESS = 0;
  public static final int FAILED = 1;

  /** 機内モード設定ＯＮ */
  public static final String FLIGHTMODE_ON_POSTFIX = "_ON";
  /** 機内モード設定ＯＦＦ */
  public static final String FLIGHTMODE_OFF_POSTFIX = "_OFF";

  /**
   * Reading this or any later resource-backed string first triggers initialization of the
   * interface, which calls AppBase.getContext(). If that call cannot supply resources at that
   * moment, the initializer throws and the constants stay unusable. The text is fixed once loaded,
   * so a later locale change does not alter these fields.
   */
  public static final String ERROR_MESSAGE_WIFI_TURN_ON = AppBase.getContext().getResources().getString(R.string.msg_wifi_turn_on);

  /**
   * checkErrorCode returns this for 1002.
   */
  public static final String ERROR_MESSAGE_WIFI_TURN_OFF = AppBase.getContext().getResources().getString(R.string.msg_wifi_turn_off);

  /**
   * checkErrorCode returns this for 1001.
   */
  public static final String ERROR_MESSAGE_PASSWORD_RETRY = AppBase.getContext().getResources().getString(R.string.msg_password_retry);

  /**
   * This is the default text in checkErrorCode for any code without its own case.
   */
  public static final String ERROR_MESSAGE_UPLOAD_RETRY = AppBase.getContext().getResources().getString(R.string.msg_upload_retry);

  /**
   * Shared by codes 1006, 1007 and 1101 in checkErrorCode.
   */
  public static final String ERROR_MESSAGE_WIFI_CONNECTION_ERROR = AppBase.getContext().getResources().getString(R.string.msg_wifi_connection_error);

  /**
   * Only code 1100 selects this variant.
   */
  public static final String ERROR_MESSAGE_WIFI_CONNECTION_ERROR_Q = AppBase.getContext().getResources().getString(R.string.msg_wifi_connection_error_q);

  /**
   * Generic refused text. It is always used for 3025 and 3026, and for the two version-dependent
   * groups on the opposite side of their API checks.
   */
  public static final String ERROR_MESSAGE_CONNECTION_REFUSED = AppBase.getContext().getResources().getString(R.string.connection_error);

  /**
   * Chosen for 3021–3024 on API 29 and above, and for 1004, 1005, 3020, 3001 and 3004 on API 28
   * and below.
   */
  public static final String ERROR_MESSAGE_CONNECTION_REFUSED_3024 = AppBase.getContext().getResources().getString(R.string.connection_error_3024);

  /**
   * checkErrorCode returns this for code 998.
   */
  public static final String ERROR_MESSAGE_TIMEOUT_ERROR = AppBase.getContext().getResources().getString(R.string.timeout_error);

  public static final String ERROR_MESSAGE_OPERATION_CANCELLED = AppBase.getContext().getResources().getString(R.string.cancel);

  /**
   * Covers all five upload-file codes, 2000 through 2004.
   */
  public static final String ERROR_MESSAGE_IMAGE_NOT_FOUND = AppBase.getContext().getResources().getString(R.string.image_not_found_error);

  public static final String ERROR_MESSAGE_AUTH_ERROR = AppBase.getContext().getResources().getString(R.string.authentication_error);

  public static final String ERROR_MESSAGE_INFORMATION_CLEAR_ERROR = AppBase.getContext().getResources().getString(R.string.infomation_clear_error);

  /**
   * checkErrorCode returns this for 9998.
   */
  public static final String ERROR_MESSAGE_SYSTEM_ERROR = AppBase.getContext().getResources().getString(R.string.system_error);
  /**
   * checkErrorCode returns this for 9999.
   */
  public static final String ERROR_MESSAGE_UNKNOWN_ERROR = AppBase.getContext().getResources().getString(R.string.unknow_error);

  /**
   * Loaded from resources in the same way, and at the same moment, as the messages above.
   */
  public static final String ERROR_MESSAGE_NETWORK_ERROR = AppBase.getContext().getResources().getString(R.string.network_error);
  public static final String ERROR_MESSAGE_INVALID_PARAM = AppBase.getContext().getResources().getString(R.string.invalid_param_error);
  public static final String ERROR_MESSAGE_INVALID_RESP = AppBase.getContext().getResources().getString(R.string.invalid_response_error);

  /**
   * FTP connection and transfer messages, loaded during the same interface initialization.
   */
  public static final String ERROR_MESSAGE_FTP_CONNECTION = AppBase.getContext().getResources().getString(R.string.ftp_connection_error);
  public static final String ERROR_MESSAGE_FTP_TRANSFAR = AppBase.getContext().getResources().getString(R.string.ftp_tranfer_error);
  /**
   * checkErrorCode returns this for code 999, on its own without the appended code or detail.
   */
  public static final String MESSAGE_UPLOAD_CANCELED = AppBase.getContext().getResources().getString(R.string.upload_cancel);
}
