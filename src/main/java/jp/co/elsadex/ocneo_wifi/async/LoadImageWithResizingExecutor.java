/*
 * Performs the same scaled image load as the AsyncTask version, but on a single-thread executor,
 * with results posted to the main thread through a Handler. loadImageWithResizingExecutor stores
 * the weak view references and the display size, wraps the work in a FutureTask, runs it and shuts
 * the executor down. The worker decodes the bounds, picks a sample size, decodes, then posts the
 * view update unless the task was cancelled. cancel() cancels that FutureTask and hides the
 * progress bar, so it must only be called after a load has been started.
 */
package jp.co.elsadex.ocneo_wifi.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.utility.ActionableWeakReference;
import jp.co.elsadex.ocneo_wifi.utility.DisplayUtils;

public class LoadImageWithResizingExecutor {

    // 弱参照のImageView
    private ActionableWeakReference<ImageView> imageViewRef;
    // 弱参照のProgressBar
    private ActionableWeakReference<ProgressBar> progressBarRef;

    /**
     * These fields are overwritten by each call to loadImageWithResizingExecutor; bitmap is
     * written on the worker and read by the posted main-thread runnable.
     */
    private Point displaySize;
    ExecutorService executorService;
    Future<?> future;
    Bitmap bitmap;

    public void loadImageWithResizingExecutor(Context context, ImageView imageView, ProgressBar progressBar, File file) {

        this.imageViewRef = new ActionableWeakReference<>(imageView);
        this.progressBarRef = new ActionableWeakReference<>(progressBar);
        // 表示領域の取得
        this.displaySize = DisplayUtils.getDisplaySize(context);

        executorService = Executors.newSingleThreadExecutor();
        // Handler on the main looper, so the posted progress and image updates run on the UI
        // thread whichever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());

        // The progress bar is shown by a post from the worker, so it may appear after decoding has
        // already started.
        // future is set before the worker starts, since the worker reads it.
        future = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                //タスク開始前に実行したい処理(UIスレッド)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Not shown again if cancel() has already hidden it.
                        if (!future.isCancelled()) {
                            setProgressVisibility(true);
                        }
                    }
                });

                try {
                    String path = file.getAbsolutePath();
                    // キャンセルされたら単純に抜ける
                    if (future.isCancelled()) {
                        return;
                    }

                    // 最初は読み込み時のオプションを設定
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // サイズのみを取得
                    options.inJustDecodeBounds = true;
                    // Bounds-only decode that fills outWidth and outHeight without allocating
                    // pixels; isCancelled is checked on both sides of it, so a cancel between
                    // steps skips the full decode.
                    BitmapFactory.decodeFile(path, options);

                    // キャンセルされたら単純に抜ける
                    if (future.isCancelled()) {
                        return;
                    }

                    // Same rule as the AsyncTask version: 1 unless a side exceeds the display,
                    // otherwise the larger rounded ratio. For example, 3000x4000 on 1080x1920
                    // gives max(round(2.08), round(2.78)) = 3.
                    options.inSampleSize = calculateInSampleSize(options, displaySize);
                    options.inJustDecodeBounds = false;

                    // Bitmapを作成
                    bitmap = BitmapFactory.decodeFile(path, options);

                } catch (Throwable t) {
                    ((AppBase) AppBase.getContext()).sendCrashReport(t);
                    // On failure the crash is reported and the fallback image is shown below,
                    // which also hides the progress bar.
                    bitmap = null;
                }

                //タスク実行後に同期的に実行する処理(UIスレッド)
                if (!future.isCancelled()) {
                    // The result is posted only when the task is not cancelled; a cancelled load
                    // leaves the view as it was and the bar hidden by cancel().
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisibility(false);
                            if (bitmap != null) {
                                setViewSize(displaySize);
                                setImage(bitmap);
                            } else {
                                setViewSize(displaySize);
                                setImage(R.drawable.android_others_disconnected_s);
                            }
                        }
                    });
                }
            }
        }, null);
        // execute() is given the FutureTask itself rather than going through submit(), so future
        // is the handle that cancel() and the isCancelled() checks use.
        executorService.execute((FutureTask<Void>) future);
        // The thread ends once this load is done; cancel() still reaches it through future.
        executorService.shutdown();
    }

    /**
     * キャンセル
     */
    public void cancel() {
        // cancel(true) marks the task cancelled and interrupts the worker if it is running. The
        // worker notices through its isCancelled() checks, and a task that has not started yet
        // never runs.
        future.cancel(true);
        // This touches the ProgressBar directly on the caller's thread, so cancel() has to be
        // called from the main thread.
        setProgressVisibility(false);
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

        if (imageWidth > displaySize.x || imageHeight > displaySize.y) {
            int heightRatio = Math.round(imageHeight / (float) displaySize.y);
            int widthRatio = Math.round(imageWidth / (float) displaySize.x);
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * ImageViewのサイズを変更する
     * @param displaySize 表示領域
     */
    private void setViewSize(final Point displaySize) {
        imageViewRef.applyIfNotNull(new ActionableWeakReference.Action<ImageView>() {
            @Override
            public void invoke(ImageView imageView) {
                // New RelativeLayout params of the display size replace any params the view had.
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
