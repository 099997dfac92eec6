/*
 * Shows one year-month section in the non-scrolling drawing area: a date label and an ExGridView
 * inside an inflated linear layout. The constructor only inflates the layout and finds its parent
 * area. add and remove attach and detach the section. setDateText and getGridView search the
 * root's direct children again on every call.
 */
package jp.co.elsadex.ocneo_wifi.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity;

/**
 * 年月リスト表示
 */
public class CalendarListView {
	/**
	 * 外側レイアウト
	 */
	private final FrameLayout baseLayout;

	/**
	 * 内側レイアウト
	 */
	private final LinearLayout subLayout;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し元のアクティビティ
	 */
	public CalendarListView(final SelectImageListActivity activity) {
		// If the activity's current layout has no view with this id, this field is null and add
		// fails.
		baseLayout = (FrameLayout)activity.findViewById(R.id.nonscroll_drawarea);
		subLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.calendarlistview, null);
	}

	/**
	 * (このViewを）表示する
	 */
	public void add() {
		baseLayout.addView(subLayout);
	}

	/**
	 * (このViewを）非表示にする
	 */
	public void remove() {
		baseLayout.removeView(subLayout);
	}

	/**
	 * 日付文字列を設定する
	 *
	 * @param text	設定する日付文字列
	 */
	public void setDateText(final String text) {
		// Only the first direct TextView child gets the text, and the loop then stops. Nested
		// TextViews are never reached, and nothing happens if there is no TextView.
		for (int i = 0; i < subLayout.getChildCount(); i++) {
			final View view = subLayout.getChildAt(i);
			if (view instanceof TextView) {
				((TextView)view).setText(text); //日付文字列を設定
				break;
			}
		}
	}

	/**
	 * ExGridViewを取得する
	 * 
	 * @return	格納しているExGridView
	 */
	public ExGridView getGridView() {
		// Returns null when no direct child is an ExGridView.
		for (int i = 0; i < subLayout.getChildCount(); i++) {
			View view = subLayout.getChildAt(i);
			if (view instanceof ExGridView) {
				return (ExGridView)view;
			}
		}
		return null;
	}

}
