/*
 * Lists the device's media store images, optionally merged with videos, as Photo objects sorted
 * newest file first, and loads platform thumbnails by media id. getStorageImageList queries the
 * content resolver, hands the cursor to inputImages, which turns each row into a Photo with one
 * thumbnail entry holding the file path and closes the cursor, and then sorts with
 * LibraryImageComparator. Listing and CheckMIMEType read ctx, so they need the Context
 * constructor. Failures are logged and rethrown wrapped in a plain Exception whose cause is the
 * original.
 */
package jp.co.elsadex.iah.storage_access;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.elsadex.iah.R;
import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.iah.storage_access.item.PhotoData;

/**
 * (Android)ストレージ内アクセス用クラス
 */
public class StorageAccess {
    /**
     * The runtime class's toString, such as "class
     * jp.co.elsadex.iah.storage_access.StorageAccess", used as the log tag.
     */
    private final String TAG = getClass().toString();

    // コンテキスト
    private Context ctx;
    // コンテントリゾルバ
    private ContentResolver cr;

    /**
     * Leaves ctx null, so methods that read ctx need an instance built with the other constructor.
     */
    public StorageAccess() {
        // nop
    }

    /**
     * コンストラクタ
     */
    public StorageAccess(Context context) {
        ctx = context;
    }

    /**
     * 画像リスト取得
     *
     * @return ArrayList<Photo>
     * @throws Exception 例外
     */
    public ArrayList<Photo> getStorageImageList(boolean enableVideo) throws Exception {
        LogUtil.d(TAG,"getStorageImageList start!!");
        ArrayList<Photo> result = new ArrayList<>();
        try {
            // コンテントリゾルバ設定
            cr = ctx.getContentResolver();

            // 画像一覧取得
            Uri imageUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns every column. The _ID-descending order survives the later
            // sort only among photos with equal file dates, because Collections.sort is stable.
            Cursor c = cr.query(imageUri, null, null, null, MediaStore.Images.Media._ID + " desc");
            if (enableVideo) {
                // 動画一覧取得
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // MergeCursor yields all image rows and then all video rows, and the two layouts
                // can differ, which is why inputImages looks up column indexes on every row.
                Cursor c2 = cr.query(videoUri, null, null, null, MediaStore.Video.Media._ID + " desc");
                // ImageとVideoのCursorを1つのCursorにする
                c = new MergeCursor(new Cursor[]{c, c2});
            }

            // 画像リストの作成
            result.addAll(inputImages(c));
            // ソート
            Collections.sort(result, new LibraryImageComparator());
        } catch(Exception e) {
            LogUtil.e(TAG,"inputImages error!! " + e);
            e.printStackTrace();
            // The caller sees a new Exception whose cause is the original failure.
            throw new Exception(e);
        }
        LogUtil.d(TAG,"getStorageImageList end !!");
        return result;
    }

    /**
     * 画像リストを取得
     *
     * @param c カーソル
     * @return 画像リスト
     * @throws Exception 例外
     */
    private ArrayList<Photo> inputImages(Cursor c) throws Exception {
        LogUtil.d(TAG,"inputImages start!!");
        // 画像リスト
        ArrayList<Photo> images = new ArrayList<>();
        try {
            // An empty cursor skips the loop and returns an empty list.
            if (c.moveToFirst()) {
                do {
                    // カラムID取得（結合時は行ごとに元のCursorの列配置が異なるため、行ごとに取得）
                    final int displayNameColumn = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    // The DATA column holds the file path, which is used three times: as the
                    // thumbnail URL, for the file date and for the extension check.
                    final int dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
                    final int typeColumn = c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    // 画像詳細取得（Cursorから）
                    Photo temp = new Photo();
                    temp.setFileName(c.getString(displayNameColumn));
                    // サムネイル
                    PhotoData photoData = new PhotoData();
                    photoData.setUrl(c.getString(dataColumn));
                    PhotoData[] thum = new PhotoData[1];
                    thum[0] = photoData;
                    // サムネイルセット
                    temp.setThumbnails(thum);
                    // getColumnIndexOrThrow throws IllegalArgumentException when the row has no
                    // _ID column, which is caught below and rewrapped.
                    temp.setId(c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))) ;
                    // 変更日付
                    File file = new File(c.getString(dataColumn));
                    // File.lastModified returns 0 for a missing or unreadable file, so such
                    // entries sort to the end under the descending date comparator.
                    temp.setFileDate(file.lastModified());
                    // MIMEタイプで有効判定
                    if(CheckMIMEType(c.getString(dataColumn))) {
                        temp.setEnabled(true);
                    }
                    else {
                        temp.setEnabled(false);
                    }

                    images.add(temp);
                    // Logs column 1 of the current row, whichever column that is in the cursor the
                    // row came from.
                    LogUtil.d(TAG,"getImageList()  :  " + c.getString(1));
                } while (c.moveToNext());
            }
        } catch(Exception e) {
            LogUtil.e(TAG,"inputImages error!! " + e);
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            if (c != null) {
                // The cursor is closed on every outcome, so callers must not use it after this
                // method.
                c.close();
            }
        }

        LogUtil.d(TAG,"inputImages end!!");
        return images;
    }


    /**
     * MIMEタイプ判定
     *
     * @return true：OK false：NG
     * @throws Exception 例外
     */
    public boolean CheckMIMEType(String filePath_) throws Exception {
        LogUtil.d(TAG,"CheckMIMEType start !!");
        try {
            // Lowercasing makes the path side case-insensitive; array entries are compared as they
            // stand, so only lowercase entries can match.
            String filePath = filePath_.toLowerCase();
            String [] strArrays = ctx.getResources().getStringArray(R.array.mime_array_for_p);
            for(String str : strArrays) {
                // The first matching suffix returns true. For example, if an entry were ".jpg",
                // "/DCIM/A.JPG" would become "/dcim/a.jpg" and match it.
                if(filePath.endsWith(str)) {
                    LogUtil.d(TAG,"CheckMIMEType OK !! : " + filePath);
                    LogUtil.d(TAG,"CheckMIMEType end !!");
                    return true;
                }
            }
            LogUtil.d(TAG,"CheckMIMEType NG !! : " + filePath);
            LogUtil.d(TAG,"CheckMIMEType end !!");
        } catch(Exception e) {
            LogUtil.e(TAG,"CreateThumbnail error!! " + e);
            e.printStackTrace();
            throw new Exception(e);
        }
        return false;
    }

    /**
     * サムネイル生成
     *
     * @return サムネイル画像
     * @throws Exception 例外
     */
    @SuppressWarnings("deprecation")
    public Bitmap CreateThumbnail(ContentResolver contentResolver, long id, Size size) throws Exception {
        LogUtil.d(TAG,"CreateThumbnail start !!");
        try {
            Bitmap createdThumbnail = null;
            // A null resolver returns null without throwing.
            if (contentResolver != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // APIレベルが29以上の場合
                    // リソースURIと表示サイズからAPI標準のサムネイル画像を取得する
                    final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(
                            "external"), id);
                    // On API 29 and later, the id is appended to the external images URI and the
                    // platform scales the thumbnail toward the requested size.
                    createdThumbnail = contentResolver.loadThumbnail(uri, size, null);
                } else {
                    // On older APIs the fixed MINI_KIND thumbnail is used and the size argument is
                    // ignored.
                    createdThumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
            }
            LogUtil.d(TAG,"CreateThumbnail end !!");
            return createdThumbnail;

        } catch(Exception e) {
            LogUtil.e(TAG,"CreateThumbnail error!! " + e);
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    /**
     * 画像比較
     */
    public static class LibraryImageComparator<T> implements Comparator<T>, Serializable {
        /**
         * Both arguments are cast to Photo, so comparing any other type throws ClassCastException.
         */
        static final long serialVersionUID = 1L;

        /**
         * ファイル日付降順ソート.<br>
         *
         * @param r1 比較対象1
         * @param r2 比較対象2
         * @return 比較結果
         */
        @Override
        public int compare(Object r1, Object r2) {
            Photo l1 = (Photo) r1;
            Photo l2 = (Photo) r2;
            // Equal dates return 0, which keeps the query's order for ties. Otherwise the later
            // date comes first: with dates 200 and 100, compare returns -1, so 200 sorts first.
            if (l1.getFileDate() == l2.getFileDate()) {
                return 0;
            } else {
                if (l1.getFileDate() < l2.getFileDate()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }
}
