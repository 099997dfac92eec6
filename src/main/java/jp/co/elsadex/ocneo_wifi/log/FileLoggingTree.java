package jp.co.elsadex.ocneo_wifi.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * デバッグビルド用：Timberのログをファイルに追記するTree
 * Each log call appends one entry "time priority/tag: message" to a file in the app's own storage
 * (the external files folder, or the internal one when that is unavailable). Timber has already
 * appended the throwable's stack trace to the message. Extends DebugTree only for its tag, taken
 * from the calling class; nothing goes to logcat.
 */
public class FileLoggingTree extends Timber.DebugTree {

    private static final String TAG = "FileLoggingTree";

    // ログファイル名
    private static final String LOG_FILE_NAME = "debug_log.txt";

    // ログファイル
    private final File logFile;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public FileLoggingTree(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // 外部ストレージが使えない場合は内部領域
            dir = context.getFilesDir();
        }
        logFile = new File(dir, LOG_FILE_NAME);
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " " + priority + "/" + tag + ": " + message + "\n";
        // 複数スレッドからの書き込みが混ざらないよう排他する
        synchronized (this) {
            Writer writer = null;
            try {
                writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8);
                writer.write(line);
            } catch (IOException e) {
                Log.e(TAG, "log file write error : " + e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.e(TAG, "log file close error : " + e);
                    }
                }
            }
        }
    }
}
