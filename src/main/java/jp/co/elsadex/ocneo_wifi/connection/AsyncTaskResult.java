package jp.co.elsadex.ocneo_wifi.connection;

/**
*
* AsyncTask 処理結果処理クラスとする
*
*/
public class AsyncTaskResult<T> {
  private T content;
  private int eCode;
  private boolean isError;

  /**
   * Only the factory methods below construct instances, so the error flag and the code are always
   * set as a pair.
   */
  private AsyncTaskResult(T content, boolean isError, int eCode) {
      super();
      this.content = content;
      this.isError = isError;
      this.eCode = eCode;
  }

  /**
   * Gets the content.
   *
   * @return the content
   */
  public T getContent() {
      return content;
  }

  /**
   * Checks if is error.
   *
   * @return true, if is error
   */
  public boolean isError() {
      return isError;
  }

  /**
   * Gets the error code.
   *
   * @return the error code
   */
  public int getErrorCode() {
      return eCode;
  }

  /**
   * create normal result.
   *
   * @param <T> the generic type
   * @param item the item
   * @return the async task result
   */
  public static <T> AsyncTaskResult<T> createNormalResult(T item) {
      // A normal result always reports error code 0 and isError false.
      return new AsyncTaskResult<T>(item, false, 0);
  }

  /**
   * Creates the error result.
   *
   * @param <T> the generic type
   * @param errorCode the error code
   * @return the async task result
   */
  public static <T> AsyncTaskResult<T> createErrorResult( T errorCode) {
      // The argument is stored as the content, not as the code, so getErrorCode always returns 1
      // for an error result; read the actual detail from getContent.
      return new AsyncTaskResult<T>(errorCode, true, 1);
  }
}
