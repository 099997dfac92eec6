/*
 * Loads an image file off the main thread as a bitmap scaled down toward the screen size and shows
 * it in an ImageView, with a progress bar while it runs. onPreExecute shows the bar.
 * doInBackground reads the image bounds, picks a sample size from them and then decodes.
 * onPostExecute hides the bar, sizes the view to the display and sets either the bitmap or a
 * fallback drawable. Views are reached only through weak-reference wrappers, from the main-thread
 * callbacks.
 */
package jp.co.elsadex.ocneo_wifi.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.utility.ActionableWeakReference;
import jp.co.elsadex.ocneo_wifi.utility.DisplayUtils;

public class LoadImageWithResizing extends AsyncTask<File, Void, Bitmap> {

    // 弱参照のImageView
    private ActionableWeakReference<ImageView> imageViewRef;
    // 弱参照のProgressBar
    private ActionableWeakReference<ProgressBar> progressBarRef;

    /**
     * Screen size, read once in the constructor; it is used both to pick the sample size and as
     * the ImageView's width and height.
     */
    private Point displaySize;

    /**
     * コンストラクタ
     * @param activity アクティビティ
     * @param imageView 描画先のImageView
     * @param progressBar ローディングマークのProgressBar
     */
    public LoadImageWithResizing(Context activity, ImageView imageView, ProgressBar progressBar) {
        super();
        this.imageViewRef = new ActionableWeakReference<>(imageView);
        this.progressBarRef = new ActionableWeakReference<>(progressBar);
        // 表示領域の取得
        this.displaySize = DisplayUtils.getDisplaySize(activity);
    }

    /**
     * リサイズ用のスケールを取得
     * @param options 画像のサイズ
     * @param displaySize 表示したい画像サイズ
     * @return リサイズの比率
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, Point displaySize) {
        float imageHeight = (float) options.outHeight;
        float imageWidth = (float) options.outWidth;
        int inSampleSize = 1;

        // Downscaling is chosen only when either side exceeds the display, and the larger rounded
        // ratio wins. Example: a 4000x3000 image on a 1080x1920 display gives width ratio
        // round(3.70)=4 and height ratio round(1.56)=2, so 4, which decodes to 1000x750. Because
        // of rounding, a ratio below 1.5 still gives 1.
        if (imageWidth > displaySize.x || imageHeight > displaySize.y) {
            int heightRatio = Math.round(imageHeight / (float) displaySize.y);
            int widthRatio = Math.round(imageWidth / (float) displaySize.x);
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * バックグラウンドでBitmapを作成
     */
    @Override
    protected Bitmap doInBackground(File... files) {
        Bitmap image = null;
        try {
            // Only the first file is used; an empty argument list throws here and is reported like
            // any other failure, returning null.
            String path = files[0].getAbsolutePath();
            // キャンセルされたら単純に抜ける
            if (isCancelled()) {
                return null;
            }

            // 最初は読み込み時のオプションを設定
            BitmapFactory.Options options = new BitmapFactory.Options();

            // サイズのみを取得
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth
            // and outHeight, which the sample size is computed from.
            BitmapFactory.decodeFile(path, options);

            // キャンセルされたら単純に抜ける
            if (isCancelled()) {
                return null;
            }

            options.inSampleSize = calculateInSampleSize(options, displaySize);
            // Must be cleared before the second decode, or that decode would again return no
            // bitmap.
            options.inJustDecodeBounds = false;

            // Bitmapを作成
            image = BitmapFactory.decodeFile(path, options);
        } catch (Throwable t) {
            ((AppBase) AppBase.getContext()).sendCrashReport(t);
        }
        // Null when cancelled, when decoding fails, or when a throwable was reported;
        // onPostExecute shows the fallback drawable for null.
        return image;
    }

    @Override
    protected void onPreExecute() {
        setProgressVisibility(true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        setProgressVisibility(false);
        if (bitmap != null) {
            // Both branches resize the view to the full display size before setting its content.
            setViewSize(displaySize);
            setImage(bitmap);
        } else {
            setViewSize(displaySize);
            setImage(R.drawable.android_others_disconnected_s);
        }
    }

    @Override
    protected void onCancelled() {
        // Only hides the bar; a cancelled load leaves the view's size and image as they were.
        setProgressVisibility(false);
    }

    /**
     * ImageViewのサイズを変更する
     * @param displaySize 表示領域
     */
    private void setViewSize(final Point displaySize) {
        imageViewRef.applyIfNotNull(new ActionableWeakReference.Action<ImageView>() {
            @Override
            public void invoke(ImageView imageView) {
                // Replaces the view's layout params with new RelativeLayout params of exactly the
                // display size in pixels, dropping any other params it had, such as margins or
                // rules.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(displaySize.x, displaySize.y));
                imageView.requestLayout();
            }
        });
    }

    /**
     * ImageViewの画像を変更する
     * @param bitmap 描画画像
     */
    private void setImage(final Bitmap bitmap) {
        imageViewRef.applyIfNotNull(new ActionableWeakReference.Action<ImageView>() {
            @Override
            public void invoke(ImageView imageView) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * ImageViewの画像を変更する
     * @param resId 画像の指定
     */
    private void setImage(final int resId) {
        imageViewRef.applyIfNotNull(new ActionableWeakReference.Action<ImageView>() {
            @Override
            public void invoke(ImageView imageView) {
                imageView.setImageResource(resId);
            }
        });
    }

    /**
     * プログレスバーの表示を変更する
     * @param visibility 表示か非表示か
     */
    private void setProgressVisibility(final boolean visibility) {
        progressBarRef.applyIfNotNull(new ActionableWeakReference.Action<ProgressBar>() {
            @Override
            public void invoke(ProgressBar progressBar) {
                if (visibility) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
