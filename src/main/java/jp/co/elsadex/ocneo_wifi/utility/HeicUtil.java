/*
 * Converts HEIC images to JPEG files while carrying over selected Exif metadata. isHeic and
 * changeFileExtToJpeg work only on file names. convertToJpegFile decodes the source with
 * ImageDecoder, writes a quality-100 JPEG to the destination, and then calls copyExif, which needs
 * the destination file to exist already.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeicUtil {

    public static boolean isHeic(File file) {
        String fileName = file.getName();
        if (fileName.lastIndexOf(".") == -1) {
            return false;
        }
        // The extension after the last dot is lowercased, so "a.HEIC" counts as HEIC, but "a.heif"
        // and a name with no dot do not.
        String ext = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
        if (ext.equals(".heic")) {
            return true;
        }
        return false;
    }

    public static String changeFileExtToJpeg(String fileName) {
        String jpegFileName;
        // Replaces only the last extension: "a.b.heic" becomes "a.b.jpg", and "photo" becomes
        // "photo.jpg".
        if (fileName.lastIndexOf(".") == -1) {
            jpegFileName = fileName + ".jpg";
        } else {
            jpegFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
        }
        return jpegFileName;
    }

    public static void convertToJpegFile(File src, File dst) throws IOException {
        // decode HEIC file
        Bitmap bmp = ImageDecoder.decodeBitmap(ImageDecoder.createSource(src));
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // save JPEG file
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] jpegByteArray = baos.toByteArray();

        // The stream is closed in finally even if write or flush throws.
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            fos.write(jpegByteArray);
            fos.flush();
        } finally {
            fos.close();
        }

        // copy Exif from HEIC file to JPEG file
        copyExif(src.getAbsolutePath(), dst.getAbsolutePath(), width, height);

    }

    public static void copyExif(String srcFile, String dstFile, int width, int height) throws IOException {
        // get Exif of srcFile
        ExifInterface srcExif = new ExifInterface(srcFile);
        // Only these tags are copied from the source; any other source tags are not carried over.
        String[] tags = new String[]{
                "Model",
                "Make",
                "ISOSpeedRatings",
                "ExposureTime",
                "FNumber",
                "DateTimeOriginal",
                "ShutterSpeedValue",
                "ApertureValue",
                "BrightnessValue",
                "SubjectDistance",
                "Flash",
                "PixelXDimension",
                "PixelYDimension",
                "ExposureMode",
                "WhiteBalance",
                "SceneCaptureType",
                "WhitePoint",
                "PrimaryChromaticities",
                "YCbCrCoefficients",
                "DateTime",
                "FocalLength",
                "Orientation",
                "CustomRendered",
                "DateTimeDigitized",
                "SubSecTime",
                "GPSAltitude",
                "GPSAltitudeRef",
                "GPSDateStamp",
                "GPSLatitude",
                "GPSLatitudeRef",
                "GPSLongitude",
                "GPSLongitudeRef",
                "GPSProcessingMethod",
                "GPSTimeStamp"};

        // set Exif to dstFile
        ExifInterface dstExif = new ExifInterface(dstFile);
        for (int i = 0; i < tags.length; i++) {
            String tagValue = srcExif.getAttribute(tags[i]);
            // Tags absent from the source are skipped rather than cleared.
            if (tagValue != null) {
                // Orientation is written as 1, the normal orientation, and the pixel-dimension
                // tags take the decoded size instead of the source values.
                if (tags[i] == ExifInterface.TAG_ORIENTATION) {
                    dstExif.setAttribute(tags[i], "1");
                } else if (tags[i] == ExifInterface.TAG_PIXEL_X_DIMENSION) {
                    dstExif.setAttribute(tags[i], String.valueOf(width));
                } else if (tags[i] == ExifInterface.TAG_PIXEL_Y_DIMENSION) {
                    dstExif.setAttribute(tags[i], String.valueOf(height));
                } else {
                    dstExif.setAttribute(tags[i], tagValue);
                }
            }
        }
        // saveAttributes rewrites dst with the new tags; nothing reaches the file until this call.
        dstExif.saveAttributes();
    }
}
