/*
 * Reports whether the default Locale's language code is Japanese.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import java.util.Locale;

/**
 * 端末のロケールを取得するユーティリティクラス
 */
public class LocaleUtils {

    public class Language {
        public static final String JAPANESE = "ja";
    }

    /**
     * @return 日本語であればtrue、それ以外はfalse
     */
    public static boolean isJapanese() {
        return getCurrentLanguage().equals(Language.JAPANESE);
    }

    /**
     * アプリで使用しているロケールを取得する
     *
     * @return 現在のロケールの言語
     */
    private static String getCurrentLanguage() {
        // Locale.getDefault reflects the process default, which can differ from the first
        // configuration locale that DateFormatConvert checks.
        return Locale.getDefault().getLanguage();
    }
}
