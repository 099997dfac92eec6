/*
 * Album detail view for albums on the device. It matches the Google Photos variant except for the
 * layout it inflates.
 */
package jp.co.elsadex.ocneo_wifi.view;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity;

/**
 * 本体 アルバム詳細表示
 */
public class LocalAlbumDetailView extends AlbumDetailView {

	/**
	 * コンストラクタ
	 * @param activity 呼び出し元のアクティビティ
	 */
	public LocalAlbumDetailView(final SelectImageListActivity activity) {
		super(activity);
		// Both base fields are assigned right after super returns; add, remove and getGridView
		// depend on them.
		baseLayout = (FrameLayout)activity.findViewById(R.id.nonscroll_drawarea);
		subLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.localalbumdetailview, null);
	}
}
