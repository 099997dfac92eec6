/*
 * Draws a Bitmap panned and zoomed according to an ImageState, stretching the visible part across
 * the view and leaving blank the area beyond the bitmap's edges. It owns a ScaleBias that it
 * recomputes from the view and bitmap sizes when an image is set and on layout, then notifies that
 * bias's observers, which can register through getScaleBias. It observes the ImageState and
 * redraws on each notification. Nothing is drawn until both setImage and setImageState have been
 * called.
 */
package jp.co.elsadex.iah.view.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * カスタムImageView
 */
public class CustomImageView extends View implements Observer {

    // ペイント
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // スケールバイアス　 横の倍率/縦の倍率
    private final ScaleBias scaleBias = new ScaleBias();
    // 転送元矩形
    private final Rect srcRect = new Rect();
    // 転送先矩形
    private final Rect dstRect = new Rect();

    // ビットマップ
    private Bitmap bitmap;
    // 倍率状態.
    private ImageState state;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs アトリビュート
     */
    public CustomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ビットマップ画像セッター.
     * @param bmp ビットマップ画像
     */
    public void setImage(final Bitmap bmp) {
        bitmap = bmp;
        if (scaleBias != null && bitmap != null) {
            // Before the first layout, getWidth is 0, so this returns false and onLayout supplies
            // the bias later. A true result does not mean the bias changed; notifyObservers
            // delivers only if setChanged was called.
            if (scaleBias.changeScaleBias(getWidth(), getHeight(),bitmap.getWidth(), bitmap.getHeight())) {
                scaleBias.notifyObservers();
            }
        }
        invalidate();
    }

    /**
     * 倍率状態セッター.
     * @param state 倍率状態
     */
    public void setImageState(final ImageState state) {
        if (this.state != null) {
            // Detaching from the old state stops its changes from redrawing this view.
            this.state.deleteObserver(this);
        }
        this.state = state;
        // A null state throws NullPointerException here.
        this.state.addObserver(this);
        invalidate();
    }

    /**
     * スケールバイアス.
     * @return スケールバイアス
     */
    public ScaleBias getScaleBias() {
        return scaleBias;
    }

    /* (非 Javadoc)
     * viewの描画
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (bitmap != null && state != null) {
            final float bias = scaleBias.getBias();
            final int width = getWidth();
            final int height = getHeight();
            final int bmpWidth = bitmap.getWidth();
            final int bmpHeight = bitmap.getHeight();
            final float drag_x = state.getDragX();
            final float drag_y = state.getDragY();
            // zoom_x is screen pixels per bitmap pixel, and the drag values are the bitmap
            // fraction shown at the view's centre. For example, a 1000x500 view, a 2000x1000
            // bitmap, zoom 1 and drag 0.5 give bias 1 and zoom_x 0.5, so srcRect spans 0 to 2000,
            // the whole bitmap.
            final float zoom_x = width * state.getZoomX(bias) / bmpWidth;
            final float zoom_y = height * state.getZoomY(bias) / bmpHeight;
            srcRect.left = (int) (drag_x * bmpWidth - width / (zoom_x * 2));
            srcRect.top = (int) (drag_y * bmpHeight - height / (zoom_y * 2));
            srcRect.right = (int) (srcRect.left + width / zoom_x);
            srcRect.bottom = (int) (srcRect.top + height / zoom_y);
            // The canvas is in the view's own coordinates, so the destination starts at 0, 0.
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = width;
            dstRect.bottom = height;
            // When the source runs past the bitmap, it is clipped and the destination is shrunk by
            // the same amount in screen pixels. With srcRect.left -100 and zoom_x 0.5,
            // dstRect.left becomes 50 and that strip stays blank.
            if (srcRect.left < 0) {
                dstRect.left += -srcRect.left * zoom_x;
                srcRect.left = 0;
            }
            if (srcRect.right > bmpWidth) {
                dstRect.right -= (srcRect.right - bmpWidth) * zoom_x;
                srcRect.right = bmpWidth;
            }
            if (srcRect.top < 0) {
                dstRect.top += -srcRect.top * zoom_y;
                srcRect.top = 0;
            }
            if (srcRect.bottom > bmpHeight) {
                dstRect.bottom -= (srcRect.bottom - bmpHeight) * zoom_y;
                srcRect.bottom = bmpHeight;
            }
            // The paint's FILTER_BITMAP_FLAG smooths the scaling between the two rectangles.
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    /* (非 Javadoc)
     * layoutの配置
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scaleBias != null && bitmap != null) {
            // Uses the new bounds passed in, so a resize with an unchanged aspect ratio leaves the
            // bias, and its observers, untouched.
            if (scaleBias.changeScaleBias(right - left, bottom - top,bitmap.getWidth(), bitmap.getHeight())) {
                scaleBias.notifyObservers();
            }
        }
    }

    /* (非 Javadoc)
     * 自身のviewを更新
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(final Observable observable, final Object data) {
        // Any notification redraws, whatever data it carries.
        invalidate();
    }
}
