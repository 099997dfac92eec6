package jp.co.elsadex.iah.storage_access.item;

/**
 * 写真データ
 * The app stores the image's file path as the URL.
 */
public class PhotoData {

    // URL（ファイルパス）
    private String url;

    /**
     * URL取得
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * URL設定
     *
     * @param url URL
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
