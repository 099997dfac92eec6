package jp.co.elsadex.iah.storage_access.item;

import android.graphics.Bitmap;

/**
 * 写真情報
 * One image of the device's storage: its file name, its file path (held in the first thumbnail
 * entry), media-store ID, modified date and the selection state shown on the grid.
 */
public class Photo {

    // ファイル名
    private String fileName;

    // サムネイル（先頭要素のURLにファイルパスを保持する）
    private PhotoData[] thumbnails;

    // メディアストアのID
    private long id;

    // ファイル日付（ミリ秒）
    private long fileDate;

    // 有効フラグ（対応形式ならtrue）
    private boolean enabled;

    // 選択チェックフラグ
    private boolean checkFlg;

    // サムネイル画像のキャッシュ
    private Bitmap imageCache;

    // サムネイル表示済みフラグ
    private boolean previewed;

    /**
     * ファイル名設定
     *
     * @param fileName ファイル名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * サムネイル取得
     *
     * @return サムネイル
     */
    public PhotoData[] getThumbnails() {
        return thumbnails;
    }

    /**
     * サムネイル設定
     *
     * @param thumbnails サムネイル
     */
    public void setThumbnails(PhotoData[] thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * ID取得
     *
     * @return メディアストアのID
     */
    public long getId() {
        return id;
    }

    /**
     * ID設定
     *
     * @param id メディアストアのID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * ファイル日付取得
     *
     * @return ファイル日付（ミリ秒）
     */
    public long getFileDate() {
        return fileDate;
    }

    /**
     * ファイル日付設定
     *
     * @param fileDate ファイル日付（ミリ秒）
     */
    public void setFileDate(long fileDate) {
        this.fileDate = fileDate;
    }

    /**
     * 有効フラグ取得
     *
     * @return true：有効 false：無効
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * 有効フラグ設定
     *
     * @param enabled true：有効 false：無効
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * チェックフラグ取得
     *
     * @return true：選択中 false：未選択
     */
    public boolean getCheckFlg() {
        return checkFlg;
    }

    /**
     * チェックフラグ切替
     * Sets the flag to the given value (it does not toggle).
     *
     * @param checkFlg true：選択中 false：未選択
     */
    public void switchCheckFlg(boolean checkFlg) {
        this.checkFlg = checkFlg;
    }

    /**
     * サムネイル画像キャッシュ取得
     *
     * @return サムネイル画像（未読込ならnull）
     */
    public Bitmap getImageCache() {
        return imageCache;
    }

    /**
     * サムネイル画像キャッシュ設定
     *
     * @param imageCache サムネイル画像
     */
    public void setImageCache(Bitmap imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * 表示済みフラグ取得
     *
     * @return true：サムネイル表示済み
     */
    public boolean getPreviewed() {
        return previewed;
    }

    /**
     * 表示済みフラグ設定
     *
     * @param previewed true：サムネイル表示済み
     */
    public void setPreviewed(boolean previewed) {
        this.previewed = previewed;
    }
}
