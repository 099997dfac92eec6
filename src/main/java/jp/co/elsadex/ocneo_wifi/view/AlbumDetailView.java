/*
 * Base for album detail screens that inflate a layout and attach it to the non-scrolling drawing
 * area. The base constructor sets neither layout field, so each subclass must assign both before
 * add, remove or getGridView runs, because all three use them.
 */
package jp.co.elsadex.ocneo_wifi.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity;

/**
 * アルバム詳細表示
 */
public abstract class AlbumDetailView {
    /**
     * 外側レイアウト
     */
    protected FrameLayout baseLayout;

    /**
     * 内側レイアウト
     */
    protected LinearLayout subLayout;

    /**
     * コンストラクタ
     * @param activity 呼び出し元のアクティビティ
     */
    protected AlbumDetailView(final SelectImageListActivity activity) {
    }

    /**
     * 表示する
     */
    public void add() {
        baseLayout.addView(subLayout);
    }

    /**
     * 非表示にする
     */
    public void remove() {
        baseLayout.removeView(subLayout);
    }

    /**
     * ExGridViewを取得する
     *
     * @return    格納しているExGridView
     */
    public ExGridView getGridView() {
        // Only direct children of the inflated root are checked, and the first ExGridView found is
        // returned. If none is a direct child, the result is null.
        for (int i = 0; i < subLayout.getChildCount(); i++) {
            final View view = subLayout.getChildAt(i);
            if (view instanceof ExGridView) {
                return (ExGridView) view;
            }
        }
        return null;
    }
}
