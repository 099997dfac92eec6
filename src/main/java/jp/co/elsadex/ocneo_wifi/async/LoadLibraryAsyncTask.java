/*
 * Builds a thumbnail bitmap for a library photo on a background thread, caches it on the Photo,
 * and sets it on a ThumbnailImageView if that view is still showing the same path. doInBackground
 * first tries a local decode when the file has an EXIF thumbnail, then a StorageAccess thumbnail
 * sized to the view's current drawable, then a local decode for Google Photos paths. The path in
 * params[0] is kept in url and compared in onPostExecute with the view's getUrl().
 */
package jp.co.elsadex.ocneo_wifi.async;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Size;
import android.widget.ImageView;

import jp.co.elsadex.iah.common.util.ImageUtil;
import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.iah.storage_access.StorageAccess;
import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.utility.GooglePhotosUtils;
import jp.co.elsadex.ocneo_wifi.view.ThumbnailImageView;

public class LoadLibraryAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private final String TAG = getClass().toString();
    private String url = null;
    private final ImageView imageView;
    /**
     * Declared as Object but cast to Photo, so callers must pass a Photo.
     */
    private Object photo;
    private ContentResolver cr;
    private float scale;
    private AppBase appbase;

    public LoadLibraryAsyncTask(final ImageView imageView, Object photo, ContentResolver cr, float scale, AppBase appbase) {
        this.imageView = imageView;
        this.photo = photo;
        this.cr = cr;
        this.scale = scale;
        this.appbase = appbase;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        LogUtil.d("LoadLibraryAsyncTask: ", "doInBackground is called");
        Bitmap image = null;

        if (photo == null){
            LogUtil.d(TAG, "Image is null!");
        } else {
            try {
                // When the app flag is set, the task returns null at once, so no thumbnail is
                // built or cached.
                if (appbase.getFixSelectImageList()){
                    LogUtil.d("LoadLibraryAsyncTask: ", "isCancelled !! : " + params[0]);
                    return null;
                }

                ExifInterface exifInterface = new ExifInterface(params[0]);
                byte[] thumbnail = exifInterface.getThumbnail();
                if (thumbnail != null) {
                    image = new ImageUtil().getLocalImage(params[0], scale);
                }
                if (image == null) {
                    StorageAccess sa = new StorageAccess();
                    // The target size is the intrinsic size of the drawable the view holds now, so
                    // the view must already have a drawable.
                    Size size = new Size(imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
                    // photo must be a Photo. A failed cast is an Exception and ends up in the catch
                    // below.
                    image = sa.CreateThumbnail(cr, ((Photo)photo).getId(), size);
                }
                //Googleフォトの画像はローカル画像として読み込む
                if (image == null && GooglePhotosUtils.isGooglePhotos(params[0])) {
                    image = new ImageUtil().getLocalImage(params[0], scale);
                }
                ((Photo)photo).setImageCache(image);
            } catch (Exception e) {
                LogUtil.d("LoadLibraryAsyncTask: ", "CreateThumbnail error" + e);
                ((AppBase) AppBase.getContext()).sendCrashReport(e);
                // On an exception url stays null, so onPostExecute never sets this bitmap on the
                // view even if one was built.
                return image;
            }
        }
        this.url = params[0];
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        LogUtil.d(TAG, "onPostExecute is called");
        if (isCancelled()) {
            // A cancelled task draws nothing.
            image = null;
        }
        if (image != null) {
            String imageUri = ((ThumbnailImageView) imageView).getUrl();

            LogUtil.d(TAG, " @@@@@@@@@@@@@@@ setImageBitmap = " + this.url + " @@@@@@@@@@@@@@@@");
            LogUtil.d(TAG, " @@@@@@@@@@@@@@@ image uri = " + imageUri + " @@@@@@@@@@@@@@@@");
            LogUtil.d(TAG, " @@@@@@@@@@@@@@@ set image object = " + image + " @@@@@@@@@@@@@@@@");
            // Views can be rebound to another photo while the task runs. The bitmap is set, and
            // the photo marked previewed, only when the view's current URL still matches the path
            // this task loaded.
            if (this.url != null && this.url.equals(imageUri)) {
                imageView.setImageBitmap(image);
                ((Photo)photo).setPreviewed(true);
            } else {
                LogUtil.d(TAG, " *************** image is null. ***************");
            }
        }
    }
}
