package jp.co.elsadex.ocneo_wifi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.asset.StringAssetLoader;

/**
 * オープンソースライセンス表示ダイアログ
 * Shows the licence text of the bundled open-source libraries, read from an asset, in a scrolling
 * view with a single OK button.
 */
public class OssLicenseDialog {

    /**
     * ライセンス文のアセットファイル名
     */
    private static final String LICENSE_ASSET = "oss_license.txt";

    private AlertDialog dialog;

    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元のアクティビティ
     * @param inflater LayoutInflater (unused: the view is built in code, no layout is needed)
     * @param loader   アセット読み込みクラス
     */
    public OssLicenseDialog(Activity activity, LayoutInflater inflater, StringAssetLoader loader) {
        // ライセンス文の読み込み（失敗時はnullとなり空表示）
        String license = loader.load(LICENSE_ASSET);

        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density + 0.5f);
        TextView textView = new TextView(activity);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(license);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(scrollView);
        // OKボタンは閉じるだけ
        builder.setPositiveButton(R.string.button_ok, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * ライセンスを表示
     */
    public void show() {
        dialog.show();
    }
}
