/*
 * Executor-based version of the library thumbnail load. A worker builds the bitmap and caches it
 * on the Photo, then posts a main-thread step that sets it on the ThumbnailImageView when the
 * view's getUrl() still matches the path. Unlike the AsyncTask version, a Google Photos path is
 * decoded locally before StorageAccess is tried, and the app flag check only logs. Results pass
 * from the worker to the posted step through the image and url fields, and future lets the posted
 * step see a cancel.
 */
package jp.co.elsadex.ocneo_wifi.async;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.elsadex.iah.common.util.ImageUtil;
import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.iah.storage_access.StorageAccess;
import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.utility.GooglePhotosUtils;
import jp.co.elsadex.ocneo_wifi.view.ThumbnailImageView;

public class LoadLibraryExecutor {
    private final String TAG = getClass().toString();
    private String url = null;
    /**
     * Written by the worker and read by the posted main-thread step.
     */
    Bitmap image = null;
    /**
     * Handle returned by submit(); cancelling it makes the posted step drop the bitmap, though the
     * worker itself has no cancellation checks.
     */
    Future<?> future;

    public void loadLibraryExecutor(String path, ImageView imageView, Object photo, ContentResolver cr, float scale, AppBase appBase) {
        // A new single-thread executor is created for each call; it is shut down right after the
        // submit, so its thread ends once the task is done.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                //バックグランドで非同期に実行したい処理
                LogUtil.d("LoadLibraryAsyncTask: ", "doInBackground is called");

                if (photo == null) {
                    LogUtil.d(TAG, "Image is null!");
                } else {
                    try {
                        if (appBase.getFixSelectImageList()) {
                            LogUtil.d("LoadLibraryAsyncTask: ", "isCancelled !! : " + path);
                        }

                        ExifInterface exifInterface = new ExifInterface(path);
                        byte[] thumbnail = exifInterface.getThumbnail();
                        // Order of tries: a local decode when an EXIF thumbnail exists; otherwise
                        // a local decode for Google Photos paths, or a StorageAccess thumbnail
                        // sized to the view's current drawable for other paths.
                        if (thumbnail != null) {
                            image = new ImageUtil().getLocalImage(path, scale);
                        }
                        if (image == null) {
                            if (GooglePhotosUtils.isGooglePhotos(path)) {
                                image = new ImageUtil().getLocalImage(path, scale);
                            } else {
                                StorageAccess sa = new StorageAccess();
                                Size size = new Size(imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
                                // photo must be a Photo; a failed cast is caught below and
                                // reported.
                                image = sa.CreateThumbnail(cr, ((Photo) photo).getId(), size);
                            }
                        }
                        ((Photo) photo).setImageCache(image);
                    } catch (Exception e) {
                        LogUtil.d("LoadLibraryAsyncTask: ", "CreateThumbnail error" + e);
                        ((AppBase) AppBase.getContext()).sendCrashReport(e);
                    }
                }

                // url is set even after a failure or a null photo. The UI step then relies on image
                // being null to skip the update.
                url = path;

            //タスク実行後に同期的に実行する処理
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "onPostExecute is called");
                        // A cancel seen here drops the bitmap, so nothing is drawn, even though
                        // the bitmap was already cached on the Photo by the worker.
                        if (future.isCancelled()) {
                            image = null;
                        }
                        if (image != null) {
                            String imageUri = ((ThumbnailImageView) imageView).getUrl();

                            LogUtil.d(TAG, " @@@@@@@@@@@@@@@ setImageBitmap = " + url + " @@@@@@@@@@@@@@@@");
                            LogUtil.d(TAG, " @@@@@@@@@@@@@@@ image uri = " + imageUri + " @@@@@@@@@@@@@@@@");
                            LogUtil.d(TAG, " @@@@@@@@@@@@@@@ set image object = " + image + " @@@@@@@@@@@@@@@@");
                            // Draws only when the view is still bound to this path, so a view
                            // reused for another photo keeps its content; the photo is then marked
                            // previewed.
                            if (url != null && url.equals(imageUri)) {
                                imageView.setImageBitmap(image);
                                ((Photo) photo).setPreviewed(true);
                            } else {
                                LogUtil.d(TAG, " *************** image is null. ***************");
                            }
                        }
                    }
                });
            }
        });
        executorService.shutdown();
    }
}
