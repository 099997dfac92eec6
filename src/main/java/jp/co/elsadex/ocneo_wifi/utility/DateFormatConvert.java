/*
 * Formats an epoch-millisecond timestamp as a date string. It picks a Japanese pattern when the
 * first locale in the app's resource configuration is Japanese, and an English month-name pattern
 * otherwise.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日付(ミリ秒)を端末の言語に応じた文字列に変換するクラス
 * */
public class DateFormatConvert {

    public static String convertDateToString(final long x,Context context){
        SimpleDateFormat simpleDateFormat_ja = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
        SimpleDateFormat simpleDateFormat_en = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        Date date = new Date(x);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        LocaleList locales = configuration.getLocales();
        // Only the first, highest-priority locale is checked, so Japanese listed second still
        // yields the English pattern; both formatters use the default time zone.
        Locale locale = locales.get(0);
        String language = locale.getLanguage();
        if(language.equals("ja")) {
            return simpleDateFormat_ja.format(date);
        } else {
            return simpleDateFormat_en.format(date);
        }
    }
}
