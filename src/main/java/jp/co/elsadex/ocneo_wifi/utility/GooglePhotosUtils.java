/*
 * Copies images picked in another app into a GooglePhotos folder under the external cache and
 * wraps each copy as a Photo. copyFromGooglePhotos reads the picked URIs from the intent's
 * ClipData, and copyImage reads each one's display name and date taken. createFileName then avoids
 * clashes with cached files, and transfer writes the bytes and stamps the modified time with the
 * date taken. convertToPhoto builds the Photo; the same folder feeds getCachedPhotos and is
 * emptied by clearCachedPhotos.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.elsadex.iah.storage_access.StorageAccess;
import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.iah.storage_access.item.PhotoData;

public class GooglePhotosUtils {

    /**
     * Appended to the external cache path, and also the substring that isGooglePhotos looks for in
     * a path.
     */
    private static final String CACHE_DIR_NAME = "/GooglePhotos";
    private static final String SORT_ORDER_ID_DESC = MediaStore.Images.ImageColumns._ID + " desc"; //ID降順ソートオーダ.

    public static File[] getCachedFiles(Context context) {
        File dir = new File(getCachedDir(context).getPath());
        return dir.listFiles();

    }

    /**
     * Creates the folder on first use, so each caller that lists or writes cached files goes
     * through here; mkdir makes only this last level.
     */
    public static File getCachedDir(Context context) {
        File dir = new File(context.getExternalCacheDir().getPath() + CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;

    }

    /**
     * Matches any path containing "/GooglePhotos", not just paths inside the cache folder.
     */
    public static boolean isGooglePhotos(String path) {
        return path.contains(CACHE_DIR_NAME);
    }

    /**
     * A null Photo from copyImage is skipped; an IOException ends the loop, leaving the files
     * already copied in the cache.
     */
    public static ArrayList<Photo> copyFromGooglePhotos(Context context, Intent intent) throws IOException {
        ArrayList<Uri> uris = getSelectedImageUris(intent);

        ArrayList<Photo> arrayList = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            Photo photo = copyImage(context, uris.get(i));
            if (photo != null) {
                arrayList.add(photo);
            }
        }
        return arrayList;
    }

    public static ArrayList<Photo> getCachedPhotos(Context context) {
        ArrayList<Photo> arrayList = new ArrayList<>();
        for (File f : getCachedFiles(context)) {
            arrayList.add(convertToPhoto(context, f));
        }
        return arrayList;
    }

    /**
     * Deletes the files directly in the cache folder; the folder itself is kept.
     */
    public static void clearCachedPhotos(Context context) {
        File[] files = getCachedFiles(context);
        for (File f : files) {
            f.delete();
        }
    }

    public static boolean isGooglePhotoAppInstalled(Context context) {
        final String PACKAGE_NAME = "com.google.android.apps.photos";
        PackageManager pm = context.getPackageManager();

        //インストール有無を確認する
        try {
            // GET_ACTIVITIES only shapes the lookup; the app counts as installed whenever
            // getPackageInfo returns without NameNotFoundException.
            pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static ArrayList<Uri> getSelectedImageUris(Intent intent) {
        ArrayList<Uri> arrayList = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        // Only ClipData items are read, so an intent that carries its single URI only in getData
        // yields an empty list.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                arrayList.add(clipData.getItemAt(i).getUri());
            }
        }
        return arrayList;
    }

    private static Photo copyImage(Context context, Uri uri) throws IOException {
        Photo photo = null;
        // ContentResolverの取得.
        ContentResolver resolver = context.getContentResolver();
        // 最新画像から一件取得. The cursor is closed even when the copy throws.
        try (Cursor cursor = resolver.query(uri, null, null, null, SORT_ORDER_ID_DESC)) {
            // A null or empty cursor leaves photo null, which the caller drops.
            if (cursor != null && cursor.moveToFirst()) {
                // ファイル名の取得.
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String fileDate = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));

                // The name is made unique before transfer, so an earlier copy with the same
                // display name is not overwritten.
                fileName = createFileName(context, fileName);
                photo = transfer(context, resolver.openInputStream(uri), fileName, fileDate);

            }
        }
        return photo;

    }

    private static String createFileName(Context context, String fileName) {
        ArrayList<String> fileNames = new ArrayList<>();
        for (File file : getCachedFiles(context)) {
            fileNames.add(file.getName());
        }

        String newFileName = fileName;
        int idx = 1;
        // Each retry rebuilds from the original name, so with "IMG.jpg" and "IMG_1.jpg" cached the
        // result is "IMG_2.jpg"; a clashing name needs a dot, since the counter goes before the
        // last one.
        while (fileNames.contains(newFileName)) {
            newFileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_" + idx + "." + fileName.substring(fileName.lastIndexOf(".") + 1);
            idx++;
        }
        return newFileName;
    }

    private static Photo transfer(Context context,InputStream inputStream, String toFileName, String fileDate) throws IOException {
        if (inputStream == null) {
            return null;
        }
        Photo photo;

        byte[] buff = new byte[8192];
        File cacheDir = getCachedDir(context);
        File dstFile = new File(cacheDir, toFileName);
        // Canonical paths resolve any ".." or separators in the display name, so a name that would
        // leave the cache folder or land in a subfolder is refused.
        File dstParent = dstFile.getCanonicalFile().getParentFile();
        if (dstParent == null || !dstParent.getPath().equals(cacheDir.getCanonicalPath())) {
            // キャッシュディレクトリ直下以外には書き込まない.
            inputStream.close();
            return null;
        }
        // 入出力ストリームはコピーの成否によらず閉じる.
        try (inputStream; OutputStream outputStream = new FileOutputStream(dstFile)) {
            int readBytes;
            while ((readBytes = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, readBytes);
            }
            outputStream.flush();
        } catch (IOException e) {
            // 途中までのファイルはキャッシュに残さない.
            dstFile.delete();
            throw e;
        }

        // 日付更新
        dstFile.setLastModified(Long.parseLong(fileDate));

        photo = convertToPhoto(context, dstFile);
        return photo;
    }

    private static Photo convertToPhoto(Context context, File file) {
        Photo photo = new Photo();
        photo.setFileName(file.getName());

        PhotoData[] photoDatas = new PhotoData[1];
        // サムネイルは、ファイルのパスを設定する.
        PhotoData photoData = new PhotoData();
        // The thumbnail URL is the local file path, so the full cached file serves as its own
        // thumbnail.
        photoData.setUrl(file.getPath());
        photoDatas[0] = photoData;
        photo.setThumbnails(photoDatas);

        // コンテントIDの取得.
        ContentResolver resolver = context.getContentResolver();
        // Looks up the MediaStore ID by file path in the internal images table; with no matching
        // row the Photo's ID is left unset.
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{file.getPath()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int fileId = cursor.getInt(nIdx);
                // IDを設定する.
                photo.setId(fileId);
            }
            cursor.close();
        }
        // 日付を設定する.
        photo.setFileDate(file.lastModified());
        // 有効か否かを設定する.
        StorageAccess storageMgr = new StorageAccess(context);
        boolean isEnable = false;
        try {
            isEnable = storageMgr.CheckMIMEType(file.getPath());
            photo.setEnabled(isEnable);
        } catch (Exception e) {
            // 異常が発生した場合は、有効フラグを設定せずに返却する.
            e.printStackTrace();
        }

        return photo;

    }


}
