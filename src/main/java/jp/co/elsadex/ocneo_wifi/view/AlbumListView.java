/*
 * Builds one album row and puts it in the scrollable drawing area. The constructor inflates the
 * album list item layout and looks up its thumbnail and three labels once. The caller then fills
 * the labels and attaches or detaches the row. The lookup goes one level deep: the first
 * RelativeLayout child of the root, then that layout's direct children, matched by id and type. A
 * view that is not found stays null. The label setters then do nothing, and getImageView returns
 * null.
 */
package jp.co.elsadex.ocneo_wifi.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity;

/**
 * アルバム.アルバム0件以外　リスト表示
 */
public class AlbumListView {
	/**
	 * 外側レイアウト
	 */
	private final LinearLayout baseLayout;

	/**
	 * 内側レイアウト
	 */
	private final LinearLayout subLayout;

	/**
	 * アルバムのサムネイル
	 */
	private ThumbnailImageView thumnailView;

	/**
	 * アルバムのディレクトリ名
	 */
	private TextView dirTextView;

	/**
	 * アルバムの画像枚数
	 */
	private TextView imageCountTextView;

	/**
	 * アルバムのパス
	 */
	private TextView pathTextView;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し元のアクティビティ
	 */
	public AlbumListView(final SelectImageListActivity activity) {
		baseLayout = (LinearLayout)activity.findViewById(R.id.scroll_drawarea);
		// The row is inflated with a null parent, so it is not shown until add is called. Calling
		// add twice without remove would give the row a second parent, which Android refuses with
		// an exception.
		subLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.albumlistview, null);
		View view;

		// 内部RelativeLayoutを取得
		RelativeLayout layout = null;
		// Only the first RelativeLayout is used. If there is none, every view field stays null.
		for (int i = 0; i < subLayout.getChildCount(); i++) {
			view = subLayout.getChildAt(i);
			if (view instanceof RelativeLayout) {
				layout = (RelativeLayout)view;
				break;
			}
		}

		// 初期化
		thumnailView = null;
		dirTextView = null;
		imageCountTextView = null;
		pathTextView = null;
		// 内部RelativeLayout内に存在するViewを取得
		if (null != layout) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				view = layout.getChildAt(i);
				// A child must match both the id and the expected class. An id match with the
				// wrong type is skipped, so the field stays null and no ClassCastException is
				// thrown.
				if (view.getId() == R.id.image_album_thumbnail) {
					if (view instanceof ThumbnailImageView) {
						thumnailView = (ThumbnailImageView) view;
					}
				} else if (view.getId() == R.id.label_album_dir) {
					if (view instanceof TextView) {
						dirTextView = (TextView) view;
					}
				} else if (view.getId() == R.id.label_album_imagecount) {
					if (view instanceof TextView) {
						imageCountTextView = (TextView) view;
					}
				} else if (view.getId() == R.id.label_album_path) {
					if (view instanceof TextView) {
						pathTextView = (TextView) view;
					}
				}
			}
		}
	}

	/**
	 * （このViewを）表示する
	 */
	public void add() {
		baseLayout.addView(subLayout);
	}

	/**
	 * （このViewを）非表示にする
	 */
	public void remove() {
		baseLayout.removeView(subLayout);
	}


	/**
	 * アルバムのサムネイルを取得する
	 *
	 * @return    設定されているサムネイル
	 */
	public ThumbnailImageView getImageView() {
		// May be null when no matching ThumbnailImageView was found, so callers need to check
		// before loading an image into it.
		return thumnailView;
	}

	/**
	 * アルバムのディレクトリ名を設定する
	 *
	 * @param text	設定するディレクトリ名
	 */
	public void setDirLabelText(final String text) {
		// The null check turns this into a no-op when the label was missing from the layout.
		if (null != dirTextView) {
			dirTextView.setText(text);
		}
	}

	/**
	 * アルバムの画像枚数を設定する
	 *
	 * @param text	設定する画像枚数
	 */
	public void setImageCountLabelText(final String text) {
		if (null != imageCountTextView) {
			imageCountTextView.setText(text);
		}
	}

	/**
	 * アルバムのパスを設定する
	 *
	 * @param text	設定するパス
	 */
	public void setPathLabelText(final String text) {
		if (null != pathTextView) {
			pathTextView.setText(text);
		}
	}
}
