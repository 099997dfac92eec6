/*
 * Callback contract through which an image upload reports success, failure or cancellation with a
 * WifiConnectionResult, and progress as an integer event code.
 */
package jp.co.elsadex.ocneo_wifi.connection;

/**
 * 画像アップロード結果を取得するインターフェース
 *
 *
 */
public interface UploadImageTaskCallback {

  public void onSuccessUploadImage(WifiConnectionResult wifiConnectionResult);
  public void onFailedUploadImage(WifiConnectionResult wifiConnectionResult);
  public void onCancel(WifiConnectionResult wifiConnectionResult);
  public void onProcessUploadImage(int eventCode);
}
