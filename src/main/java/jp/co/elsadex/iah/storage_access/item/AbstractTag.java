/*
 * Base for tag types, holding one type string that is empty by default or set by the constructor
 * and shown by toString.
 */
package jp.co.elsadex.iah.storage_access.item;

/**
 * IFD共通定義
 * 各IFDは本クラスを継承する
 */
public abstract class AbstractTag {

    // IFDの値
    protected String type;

    /**
     * コンストラクタ
     */
    public AbstractTag() {
        type = "";
    }

    /**
     * コンストラクタ
     *
     * @param type_ タイプ
     */
    public AbstractTag(String type_) {
        type = type_;
    }

    @Override
    public String toString() {
        return "AbstractTag [type=" + type + "]";
    }

}
