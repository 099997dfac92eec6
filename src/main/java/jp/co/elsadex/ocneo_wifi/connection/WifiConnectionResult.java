package jp.co.elsadex.ocneo_wifi.connection;

import java.util.ArrayList;

/**
 * Wifi接続結果格納用クラス
 */
public class WifiConnectionResult {

  private int resultCode;                                 //Wifi接続結果
  private String errorMessage;
  private ArrayList<String> unsentImageList;              //未送信ファイル名リスト
  private ArrayList<String> sentImageList;                //送信済ファイル名リスト
  private int errorCode;                                  //接続失敗時のエラーコード
  private long uploadedSize = 0;                          //通信サイズ
  private long endtime = 0;                               //アップロード終了時間
  private Throwable throwable_CR;                         //Creash Reportの収集ご使用

  /**
   * WifiConnectionResultのコンストラクタ
   */
  public WifiConnectionResult() {

    // -1 marks "no result yet"; both lists stay null with this constructor, so UpdateImageList
    // must not be called on such an instance.
    resultCode = -1;
    throwable_CR = null;
  }

  /**
   * WifiConnectionResultのコンストラクタ
   *
   * @param 未送信ファイル名リスト
   */
  public WifiConnectionResult(ArrayList<String> list) {

    // The caller's list is copied, so removing sent entries here never changes the list that was
    // passed in.
    unsentImageList = new ArrayList<String>(list);
    sentImageList = new ArrayList<String>();
    resultCode = -1;
    throwable_CR = null;
  }

  /**
   * 画像接続結果を保持する。
   *
   * @param resultCode
   */
  void setResultCode(int resultCode) {

    this.resultCode = resultCode;
  }

  /**
   * ステータス結果を返す。
   *
   * @return 画像接続結果
   */
  public int getResultCode() {
  
    return resultCode;
  }

  /**
   * 送信済ファイルリストへ画像ファイル名を追加、送信未ファイルリストから対象を削除する。
   */
  void UpdateImageList() {

    // Moves the head of the unsent list to the sent list, so files must be sent in list order.
    // Throws IndexOutOfBoundsException when the unsent list is empty.
    sentImageList.add(unsentImageList.get(0));
    unsentImageList.remove(0);
  }

  /**
   * 接続失敗時のエラーコードをセットする。
   *
   * @param errorCode
   */
  public void setErrorCode(int errorCode) {

    this.errorCode = errorCode;
  }

  /**
   * 接続失敗時のエラーコードを取得する。
   *
   * @return errorCode
   */
  public int getErrorCode() {

    return errorCode;
  }

  /**
   * エラー内容をセットする。
   *
   * @param String エラー内容
   */
  void setErrorMessage(String errorMessage) {

    this.errorMessage = errorMessage;
  }

  /**
   * エラー内容を返す。
   *
   * @return エラー内容
   */
  public String getErrorMessage() {

    return errorMessage;
  }

  /**
   * アップロードサイズを取得する。
   *
   * @return uploadedSize
   */
  public long getuploadsize() {

    return uploadedSize;
  }

  /**
   * 通信サイズをセットする
   */
  public void setuploadsize(long uploadsize) {

    this.uploadedSize = uploadsize;
  }

  /**
   * アップロード時間を取得する。
   *
   * @param startTime
   * @return uploadtime
   */
  public long getuploadtime(long startTime) {

    // With no end time set, endtime is 0 and the result is negative; for example, an end of 5000
    // and a start of 2000 give 3000.
    return (endtime - startTime);  // 所要時間
  }

  /**
   * アップロード終了時間をセットする。
   *
   * @param uploadendtime
   */
  public void setuploadendtime(long uploadendtime) {

    this.endtime = uploadendtime;
  }

  /**
   * get Throwable_CR.
   *
   * @return thirowable
   */
  public Throwable getThrowable_CR() {

    return throwable_CR;
  }

  /**
   * set Throwable_CR.
   *
   * @param CR_thro
   */
  public void setThrowable_CR(Throwable CR_thro) {

    this.throwable_CR = CR_thro;
  }
}
