package jp.co.elsadex.ocneo_wifi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Host side of the photo tests: the MediaStore provider over real image files, permissions, location. */
public class MediaHost extends ContentProvider {
    static final List<File> rows = new ArrayList<>();

    /** Registers the provider with no rows and grants the photo screen's permissions, location on. */
    public static File start() {
        rows.clear();
        Robolectric.setupContentProvider(MediaHost.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Native graphics set up their JNI class references at the first decode from a file descriptor, and
        // abort the JVM when thumbnail workers race to do it: the main thread does it first, here.
        File probe = new File(app.getCacheDir(), "probe.png");
        try {
            Files.write(probe.toPath(), bytes(1, 1, "png"));
            try (FileInputStream in = new FileInputStream(probe)) {
                BitmapFactory.decodeFileDescriptor(in.getFD());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new File(app.getFilesDir(), "DCIM");
    }

    /** Writes a real image file (format from its extension), dates it and adds its row. */
    public static File image(File dir, String name, int w, int h, long date) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        Files.write(f.toPath(), ext.equals("jpg") ? exifJpeg(w, h) : bytes(w, h, ext));
        f.setLastModified(date);
        rows.add(f);
        return f;
    }

    /** A blank w x h image encoded in format ("png", "jpeg", "gif"...). */
    public static byte[] bytes(int w, int h, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /** A camera-like JPEG: an Exif APP1 whose IFD1 holds a 40 px JPEG thumbnail. */
    private static byte[] exifJpeg(int w, int h) throws IOException {
        byte[] main = bytes(w, h, "jpeg"), thumb = bytes(40, 40, "jpeg");
        ByteBuffer tiff = ByteBuffer.allocate(56 + thumb.length);
        tiff.put(new byte[] {'M', 'M', 0, 42}).putInt(8);
        tiff.putShort((short) 1).putShort((short) 0x0112).putShort((short) 3).putInt(1).putInt(0x00010000).putInt(26);
        tiff.putShort((short) 2).putShort((short) 0x0201).putShort((short) 4).putInt(1).putInt(56);
        tiff.putShort((short) 0x0202).putShort((short) 4).putInt(1).putInt(thumb.length).putInt(0).put(thumb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = 2 + 6 + tiff.capacity();
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (len >> 8), (byte) len, 'E', 'x', 'i', 'f', 0, 0});
        out.write(tiff.array());
        out.write(main, 2, main.length - 2);
        return out.toByteArray();
    }

    /** n copies of one 120 px photo in dir, dated before date; returns their paths. */
    public static ArrayList<String> bulk(File dir, int n, long date) throws IOException {
        File first = image(dir, "b0.jpg", 120, 120, date);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(first.getPath());
        for (int i = 1; i < n; i++) {
            File f = new File(dir, "b" + i + ".jpg");
            Files.copy(first.toPath(), f.toPath());
            f.setLastModified(date - i * 1000L);
            rows.add(f);
            paths.add(f.getPath());
        }
        return paths;
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "_display_name", "_data", "mime_type"});
        for (int i = 0; i < rows.size(); i++) {
            File f = rows.get(i);
            c.addRow(new Object[] {i + 1, f.getName(), f.getPath(), "image/" + f.getName().replaceAll(".*\\.", "")});
        }
        return c;
    }

    @Override public String getType(Uri uri) { return "image/png"; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
