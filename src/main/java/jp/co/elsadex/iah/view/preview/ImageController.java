/*
 * Turns zoom-button and drag input into changes to an ImageState that it creates and exposes
 * through getZoomState. Zoom is clamped to 1.0 to 2.0, and the centre point is clamped so the
 * image edge never moves inward on an axis where the image overflows the view. Both zoom and drag
 * read the bias, so setScaleBias must come first. It also observes that ScaleBias and reclamps on
 * bias changes. Each input method ends with a single notifyObservers on the state.
 */
package jp.co.elsadex.iah.view.preview;

import java.util.Observable;
import java.util.Observer;

/**
 *画像のドラッグ、ズームの制御
 */
public class ImageController implements Observer {

    // 拡大ボタンコード.
    private final int SCALE_UP = 0;
    // 最小ズーム倍率.
    private final float MIN_SCALE = 1.0f;
    // 最大ズーム倍率.
    private final float MAX_SCALE = 2.0f;

    // 画像の倍率状態を管理するクラス
    private final ImageState state;
    // スケールバイアスを管理するクラス
    private ScaleBias scaleBias;

    /**
     * コンストラクタ.
     */
    public ImageController() {
        // The new state starts at zoom 0 and drag 0,0. The first zoom call, or a bias change
        // reaching update, clamps these to zoom 1 and drag 0.5.
        state = new ImageState();
    }

    /**
     * スケールバイアス.
     * @param scaleBias スケールバイアス
     */
    public void setScaleBias(final ScaleBias scaleBias) {
        if (this.scaleBias != null) {
            this.scaleBias.deleteObserver(this);
        }
        this.scaleBias = scaleBias;
        // A null argument throws NullPointerException here.
        scaleBias.addObserver(this);
    }

    /**
     * ズーム状態.
     * @return  ズーム状態を取得します。
     */
    public ImageState getZoomState() {
        return state;
    }

    /**
     * 画像のズーム
     * @param zoom ズームの値
     */
    public void zoom(final int zoom) {
        // Any code other than SCALE_UP zooms out. Repeated zoom-ins go 1.0, 1.2, 1.44, 1.728, then
        // 2.0736, which limitZoom caps at 2.0.
        if (zoom == SCALE_UP) {
            state.setZoom(state.getZoom() * 1.2f);
        } else {
            state.setZoom(state.getZoom() * 1.0f / 1.2f);
        }
        limitZoom();
        state.setDragX(state.getDragX());
        state.setDragY(state.getDragY());
        // Zooming out shrinks the allowed range, so the centre is pulled back inside it.
        limitDrag();
        // Observers hear only if a setter actually changed a value.
        state.notifyObservers();
    }

    /**
     * 画像のドラッグ
     * @param dragDistanceX 指の滑った距離(X軸)
     * @param dragDistanceY 指の滑った距離(Y軸)
     */
    public void drag(final float dragDistanceX, final float dragDistanceY) {
        final float bias = scaleBias.getBias();
        // The distance is divided by the axis zoom, so the same gesture moves the centre half as
        // far at twice the zoom.
        state.setDragX(state.getDragX() + dragDistanceX / state.getZoomX(bias));
        state.setDragY(state.getDragY() + dragDistanceY / state.getZoomY(bias));
        limitDrag();
        state.notifyObservers();
    }

    /**
     * プレビューの画像ズーム制限
     */
    private void limitZoom() {
        if (state.getZoom() < MIN_SCALE) {
            state.setZoom(MIN_SCALE);
        } else if (state.getZoom() > MAX_SCALE) {
            state.setZoom(MAX_SCALE);
        }
    }

    /**
     * プレビュー画像の範囲制限
     */
    private void limitDrag() {
        final float bias = scaleBias.getBias();
        final float zoom_x = state.getZoomX(bias);
        final float zoom_y = state.getZoomY(bias);
        // With zoom_x 2, the delta is (2-1)/2*0.5 = 0.25, so the centre stays within 0.25 to 0.75,
        // exactly keeping the visible half-width of 0.25 inside the bitmap. At zoom_x 1 or less,
        // the centre is locked at 0.5.
        final float min_x = 0.5f - getMaxDragDelta(zoom_x);
        final float max_x = 0.5f + getMaxDragDelta(zoom_x);
        final float min_y = 0.5f - getMaxDragDelta(zoom_y);
        final float max_y = 0.5f + getMaxDragDelta(zoom_y);
        if (state.getDragX() < min_x) {
            state.setDragX(min_x);
        }
        if (state.getDragX() > max_x) {
            state.setDragX(max_x);
        }
        if (state.getDragY() < min_y) {
            state.setDragY(min_y);
        }
        if (state.getDragY() > max_y) {
            state.setDragY(max_y);
        }
    }

    /**
     * zoom時の移動上限範囲算出
     * @param zoom ズームの値
     * @return 移動上限範囲(0以上)
     */
    private float getMaxDragDelta(final float zoom) {
        final float inv_zoom = (zoom - 1.0f) / zoom;
        return Math.max(0.0f, inv_zoom * 0.5f);
    }

    /* (非 Javadoc)
     * ズーム・ドラッグ範囲を制限
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(final Observable observable, final Object data) {
        // A new bias changes zoom_x and zoom_y and with them the allowed drag range.
        limitZoom();
        limitDrag();
    }
}
