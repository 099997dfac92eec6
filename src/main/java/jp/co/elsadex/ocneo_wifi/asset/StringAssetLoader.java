/*
 * Reads a text asset through the context's AssetManager and returns it as one string, or null when
 * the context has been collected or the read fails. The context is held weakly, so the loader
 * never keeps it alive, and each load call opens, reads and closes its own reader.
 */
package jp.co.elsadex.ocneo_wifi.asset;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import jp.co.elsadex.ocneo_wifi.AppBase;

/**
 * 文字列型アセットファイルを読み込むクラス
 */
public class StringAssetLoader implements AssetLoader<String> {

    private WeakReference<Context> context;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public StringAssetLoader(Context context){
        super();
        this.context = new WeakReference<>(context);
    }

    @Override
    public String load(String fileRealPath) {
        BufferedReader br = null;
        // Stays null unless the whole file is read, so a failure part way through returns null
        // rather than partial text.
        String sendValue = null;
        Context context = this.context.get();
        // コンテキストが有効ならファイルを読み込む
        if (context != null) {
            try {
                br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileRealPath), Charset.defaultCharset()));
                StringBuilder strBuilder = new StringBuilder();
                String line = "";
                while ((line = br.readLine()) != null) {
                    // readLine strips each line ending and this appends a newline after every
                    // line, so a file holding a, CRLF, b comes back as a, LF, b, LF, with a
                    // trailing newline.
                    strBuilder.append(line + "\n");
                }
                sendValue = strBuilder.toString();
            } catch (IOException e) {
                ((AppBase) AppBase.getContext()).sendCrashReport(e);
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        ((AppBase) AppBase.getContext()).sendCrashReport(e);
                    }
                }
            }
        }
        return sendValue;
    }

}
