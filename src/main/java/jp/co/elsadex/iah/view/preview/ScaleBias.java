/*
 * Holds the ratio of the bitmap's aspect ratio to the view's, starting at 0 until the first valid
 * sizes arrive. It calls setChanged only when the value actually differs, so notifyObservers
 * reaches observers only on real changes.
 */
package jp.co.elsadex.iah.view.preview;

import java.math.BigDecimal;
import java.util.Observable;

/**
 *スケールバイアスを表すクラス.
 */
public class ScaleBias extends Observable {

    // 幅と高さの比を保持.
    private float scaleBias;

    /**
     * コンストラクタ.
     */
    public ScaleBias() {
    }

    /**
     * スケールバイアス倍率.
     * @return スケールバイアス
     */
    public float getBias() {
        return scaleBias;
    }

    /**
     * スケールバイアス設定.
     * @param viewWidth プレビューviewの幅
     * @param viewHeight プレビューviewの高さ
     * @param bmpWidth プレビュー画像の幅
     * @param bmpHeight プレビュー画像の高さ
     * @return 有効な場合はtrue,無効な場合はfalse
     */
    public boolean changeScaleBias(final float viewWidth, final float viewHeight,final float bmpWidth, final float bmpHeight) {
        // Any size of zero or less leaves the bias as it was.
        if (bmpWidth <= 0 || bmpHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        // For example, a 4000x3000 bitmap in a 1000x1000 view gives 1.333, and ImageState.getZoomY
        // then divides the zoom by it for the vertical axis.
        float bias = (bmpWidth / bmpHeight) / (viewWidth / viewHeight);
        BigDecimal newBias = BigDecimal.valueOf(bias);
        // compareTo compares numeric value and ignores scale, so only a real change in value
        // counts.
        BigDecimal oldBias = BigDecimal.valueOf(scaleBias);
        if (newBias.compareTo(oldBias) != 0) {
            scaleBias = bias;
            setChanged();
        }
        // Returns true even when the value is unchanged. A caller's notifyObservers is then a
        // no-op because setChanged was not called.
        return true;
    }
}
