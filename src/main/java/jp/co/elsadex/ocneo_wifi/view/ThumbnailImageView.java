package jp.co.elsadex.ocneo_wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * サムネイル表示用ImageView
 * Remembers the path of the image it is meant to show, so an asynchronous load can tell whether a
 * recycled view still wants its result.
 */
public class ThumbnailImageView extends ImageView {

	/**
	 * 表示する画像のURL（ファイルパス）
	 */
	private String url;

	/**
	 * コンストラクタ（レイアウトからの生成用）
	 * @param context	コンテキスト
	 * @param attrs	属性
	 */
	public ThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * URLを取得する
	 * @return	表示する画像のURL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * URLを設定する
	 * @param url	表示する画像のURL
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
