/*
 * Declares one int constant, implicitly public static final.
 */
package jp.co.elsadex.iah;

public interface IAHIConstants {
    /**
     * 端末に保存する、サムネイルのキャッシュ用に数
     */
    int LOCAL_STORAGE_THUMBNAIL_COUNT = 1;
}
