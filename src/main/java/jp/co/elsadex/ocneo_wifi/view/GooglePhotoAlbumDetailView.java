/*
 * Album detail view for Google Photos: it inflates the Google Photos detail layout and targets the
 * non-scrolling drawing area.
 */
package jp.co.elsadex.ocneo_wifi.view;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.activity.SelectImageListActivity;

/**
 * Googleフォト アルバム詳細表示
 */
public class GooglePhotoAlbumDetailView extends AlbumDetailView {

    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元のアクティビティ
     */
    public GooglePhotoAlbumDetailView(final SelectImageListActivity activity) {
        // The base constructor assigns nothing, so both layout fields must be set here before add,
        // remove or getGridView is used.
        super(activity);
        baseLayout = (FrameLayout) activity.findViewById(R.id.nonscroll_drawarea);
        subLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.googlephotoalbumdetailview, null);
    }
}
