/*
 * Shows one year-month-day group in the scrollable drawing area, pairing a date label with an
 * ExpandableHeightGridView from the inflated layout. The inflated root stays detached until add is
 * called. The label and grid are not cached; they are found by scanning direct children each time.
 */
package jp.co.elsadex.ocneo_wifi.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity;

/**
 * 年月日画像リスト表示
 */
public class DateImageListView {
	/**
	 * 外側レイアウト
	 */
	private final LinearLayout baseLayout;

	/**
	 * 内側レイアウト
	 */
	private final LinearLayout subLayout;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し元のアクティビティ
	 */
	public DateImageListView(final SelectImageListActivity activity) {
		// The activity must already show a layout containing this id; otherwise this is null and
		// add fails.
		baseLayout = (LinearLayout)activity.findViewById(R.id.scroll_drawarea);
		subLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.dateimagelistview, null);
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
	 * 年月日文字列を設定する
	 *
	 * @param text	設定する年月日文字列
	 */
	public void setDateText(final String text) {
		// Updates the first direct TextView child only, then stops.
		for (int i = 0; i < subLayout.getChildCount(); i++) {
			final View view = subLayout.getChildAt(i);
			if (view instanceof TextView) {
				((TextView)view).setText(text); //年月日文字列を設定
				break;
			}
		}
	}

	/**
	 * ExpandableHeightGridViewを取得する
	 * 
	 * @return	格納しているグリッド表示
	 */
	public ExpandableHeightGridView getGridView() {
		// Looks for ExpandableHeightGridView, not ExGridView, and returns null if no direct child
		// has that type.
		for (int i = 0; i < subLayout.getChildCount(); i++) {
			View view = subLayout.getChildAt(i);
			if (view instanceof ExpandableHeightGridView) {
				return (ExpandableHeightGridView)view;
			}
		}
		return null;
	}
}
