/*
 * Loads bitmaps from a local file or a URL and shrinks them with a sample size chosen by decScale.
 * The scaled paths decode twice: a bounds-only pass reads width and height, decScale turns them
 * into one factor aiming at a 100-by-75 box times the scale argument, and a second pass decodes
 * pixels as RGB_565. Local loading prefers the EXIF embedded thumbnail and decodes the whole file
 * only when none is found. Network bytes come from HTTPClient.getByteArrayFromURL, and a null
 * array yields a null bitmap.
 */
package jp.co.elsadex.iah.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.elsadex.iah.logic.network.HTTPClient;

public class ImageUtil {

    private final String TAG = this.getClass().toString();

    public ImageUtil() {
        // ナシ
    }

    /**
     * 画像取得
     * 
     * @param filePath
     * @param scale
     * @return
     */
    public Bitmap getLocalImage(String filePath, float scale) {

        // 画像取得
		byte[] b = null;
		try {
			// A null thumbnail and an IOException both fall through to decoding the full file at
			// filePath.
			b = new ExifInterface(filePath).getThumbnail();
		} catch (IOException e) {
			e.printStackTrace();
		}

        if (b != null) {

            // ヘッダのみを取得する
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Fills outWidth and outHeight without allocating pixels. On a decode failure both are
            // -1, which decScale turns into sample size 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(b, 0, b.length, options);

            // 画像全体を読み込む
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inJustDecodeBounds = false;

            // 画像をリサイズ
            List<Integer> resizeScale = decScale(options.outWidth, options.outHeight, scale);
            int widthScale = resizeScale.get(0);
            int heightScale = resizeScale.get(1);
            // Both entries are equal, so this is the single factor. BitmapFactory rounds it down
            // to a power of two, so a factor of 6 decodes as 4.
            options1.inSampleSize = Math.max(widthScale, heightScale);
            // Uses two bytes per pixel instead of four for ARGB_8888, and drops the alpha channel.
            options1.inPreferredConfig = Bitmap.Config.RGB_565;

            // ここで画像を読み込む
            Bitmap image = BitmapFactory.decodeByteArray(b, 0, b.length, options1);
            if (null == image) {
                return null;
            }

            return image;
        }

        // ヘッダのみを取得する
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass sequence as the thumbnail branch, but reading straight from the file path.
        BitmapFactory.decodeFile(filePath, options);

        // 画像全体を読み込む
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = false;

        // 画像をリサイズ
        List<Integer> resizeScale = decScale(options.outWidth, options.outHeight, scale);
        int widthScale = resizeScale.get(0);
        int heightScale = resizeScale.get(1);
        options1.inSampleSize = Math.max(widthScale, heightScale);
        options1.inPreferredConfig = Bitmap.Config.RGB_565;

        // ここで画像を読み込む
        Bitmap image = BitmapFactory.decodeFile(filePath, options1);
        if (null == image) {
            return null;
        }

        return image;
    }

    /**
     * 画像取得
     * 
     * @param imageURL
     * @return
     */
    public Bitmap getImage(String imageURL) {

        // 画像取得
        HTTPClient httpClient = new HTTPClient();
        byte[] b = httpClient.getByteArrayFromURL(imageURL);

        // Full-size decode with no sampling or pixel config. The result is whatever
        // decodeByteArray returns, which is null for undecodable bytes.
        if (b != null) {

            // ここで画像を読み込む
            Bitmap image = BitmapFactory.decodeByteArray(b, 0, b.length);

            return image;
        }

        return null;
    }

    /**
     * 画像取得
     * 
     * @param imageURL
     * @param scale
     * @return
     */
    public Bitmap getImage(String imageURL, float scale) {

        // 画像取得
        HTTPClient httpClient = new HTTPClient();
        byte[] b = httpClient.getByteArrayFromURL(imageURL);

        if (b != null) {

            // ヘッダのみを取得する
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(b, 0, b.length, options);

            // 画像全体を読み込む
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inJustDecodeBounds = false;

            // 画像をリサイズ
            List<Integer> resizeScale = decScale(options.outWidth, options.outHeight, scale);
            int widthScale = resizeScale.get(0);
            int heightScale = resizeScale.get(1);
            options1.inSampleSize = Math.max(widthScale, heightScale);
            options1.inPreferredConfig = Bitmap.Config.RGB_565;

            // ここで画像を読み込む
            Bitmap image = BitmapFactory.decodeByteArray(b, 0, b.length, options1);
            if (null == image) {
                return null;
            }

            return image;
        }

        return null;
    }

    /**
     * 画像縮小倍率取得
     * 
     * @param width
     * @param height
     * @param scale
     * @return
     */
    private List<Integer> decScale(int width, int height, float scale) {

        int sampleSize = 1;
        if (width != -1 && height != -1) {

            // The target box is 100 by 75 pixels multiplied by scale, and the int casts below
            // truncate it: scale 1.5 gives 150 by 112.
            double maxW = 100 * scale;
            double maxH = 75 * scale;

            // The larger ratio above 1 wins after truncation. A 1600x900 image at scale 2 gives dw
            // 8.0 and dh 6.0, so sampleSize is 8. If neither ratio exceeds 1, the factor stays 1.
            double dw = (double) width / (int) (maxW);
            double dh = (double) height / (int) (maxH);
            if (dw > 1 && dh <= 1) {
                sampleSize = (int) dw;
            } else if (dw <= 1 && dh > 1) {
                sampleSize = (int) dh;
            } else if (dw > 1 && dh > 1) {

                if (dw > dh) {
                    sampleSize = (int) dw;
                } else {
                    sampleSize = (int) dh;
                }
            }
        }

        // Width and height factors are always the same value, and callers take the max of the two
        // entries.
        List<Integer> resizeScaleList = new ArrayList<Integer>();
        resizeScaleList.add(sampleSize);
        resizeScaleList.add(sampleSize);

        return resizeScaleList;
    }
}
