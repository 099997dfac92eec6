package jp.co.elsadex.ocneo_wifi.asset;

/**
 * 各アセット形式で読み込むクラスのインターフェース
 */
public interface AssetLoader<T> {

    /**
     * アセットの読み込み
     * @param fileRealPath ファイルパス
     * @return 読み込んだアセット
     */
    public T load(String fileRealPath);
}
