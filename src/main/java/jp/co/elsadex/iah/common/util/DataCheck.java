/*
 * Validates email and password strings with length bounds and whole-string regular expressions.
 * Each check returns true when the input passes, and null always fails.
 */
package jp.co.elsadex.iah.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief 入力情報チェック
 */
public class DataCheck {

    /**
     * @param mailAddress
     *
     * @return true ：エラーなし<br/>
     * false：エラーあり
     *
     * @brief メールアドレスの形式チェック
     */
    public boolean checkMailaddress(String mailAddress) {
        if (null == mailAddress) {
            return false;
        }

        // Up to 256 characters pass this check; 257 fail before the regex runs.
        if (mailAddress.length() > 256) {
            return false;
        }

        Pattern pattern = Pattern.compile("^[A-Z0-9a-z!#%'=`\\|~\\+\\*\\?_\\-\\^\\./]+@[A-Z0-9a-z!#%'=`\\|~\\+\\*\\?_\\-\\^\\./]+\\.[A-Z0-9a-z!#%'=`\\|~\\+\\*\\?_\\-\\^\\./]+$");
        Matcher matcher = pattern.matcher(mailAddress);
        boolean result = matcher.matches();
        if (result) {
            // エラーなし
            return true;
        } else {
            // エラーあり
            return false;
        }
    }

    /**
     * @param Password
     *
     * @return true ：エラーなし<br/>
     * false：エラーあり
     *
     * @brief パスワードの形式チェック
     */
    public boolean checkPassword(String Password) {
        if (null == Password) {
            return false;
        }

        int pLength = Password.length();

        // Accepts lengths 6 to 20 inclusive: "abcde" fails and "abcdef" passes.
        if ((pLength <= 5) || (pLength > 20)) {
            return false;
        }


        // Only ASCII letters, digits, hyphen, underscore, "@", dot and apostrophe are allowed, so
        // a space or "!" makes the check fail.
        Pattern pattern = Pattern.compile("^[A-Z0-9a-z\\-_@\\.']+$");
        Matcher matcher = pattern.matcher(Password);
        boolean result = matcher.matches();
        if (result) {
            // エラーなし
            return true;
        } else {
            // エラーあり
            return false;
        }
    }
}
