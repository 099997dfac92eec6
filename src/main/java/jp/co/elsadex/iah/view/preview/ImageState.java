package jp.co.elsadex.iah.view.preview;

import java.util.Observable;

/**
 * 画像の状態クラス
 */
public class ImageState extends Observable {

    // ドラッグ量(X軸）
    private float dragX;
    // ドラッグ量(Y軸）
    private float dragY;
    // 現在のズーム倍率
    private float mZoom;

    /**
     * @return  ドラッグ量(X軸）を取得します。
     */
    public float getDragX() {
        return dragX;
    }

    /**
     * @return ドラッグ量(Y軸）を取得します。
     */
    public float getDragY() {
        return dragY;
    }

    /**
     * 現在のズーム倍率
     * @return 現在のズーム倍率を取得します。
     */
    public float getZoom() {
        return mZoom;
    }

    /**
     * スケールバイアスを適用してズーム量X取得.
     * @param bias スケールバイアス
     * @return 縦横の比率を加味したズーム倍率(X)
     */
    public float getZoomX(final float bias) {
        // Only a bias below 1 lowers the X zoom. Example: bias 0.5 and zoom 2 give X 1 and Y 2.
        return Math.min(mZoom, bias * mZoom);
    }

    /**
     * スケールバイアスを適用してズーム量Y取得.
     * @param bias スケールバイアス
     * @return 縦横の比率を加味したズーム量(Y)
     */
    public float getZoomY(final float bias) {
        // Mirror of getZoomX: only a bias above 1 lowers the Y zoom.
        return Math.min(mZoom, mZoom / bias);
    }

    /**
     * ドラッグ量設定.
     * @param dragX ドラック量（X軸）
     */
    public void setDragX(final float dragX) {
        // Marked changed only on a real change, so notifyObservers after a no-op setter does
        // nothing.
        if (dragX != this.dragX) {
            this.dragX = dragX;
            setChanged();
        }
    }

    /**
     * ドラッグ量(Y軸）を設定します。
     * @param dragY ドラック量（Y軸）
     */
    public void setDragY(final float dragY) {
        if (dragY != this.dragY) {
            this.dragY = dragY;
            setChanged();
        }
    }

    /**
     * ズーム量を設定します。.
     * @param zoom ズーム
     */
    public void setZoom(final float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }
}
