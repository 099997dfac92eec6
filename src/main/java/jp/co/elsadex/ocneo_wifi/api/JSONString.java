package jp.co.elsadex.ocneo_wifi.api;

/**
 * JSON文字列を作成できるクラス
 */
public interface JSONString {

    /**
     * JSON文字列を生成する
     * @return JSON文字列
     */
    public abstract String toJSONString();
}
