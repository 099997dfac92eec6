/*
 * Robolectric tests of StorageAccess.getStorageImageList against the files and media-store rows
 * that MediaHost provides. They cover the ordering and enabled flags of images, and the merge of
 * video rows when videos are requested.
 */
package jp.co.elsadex.iah.storage_access;

import static jp.co.elsadex.ocneo_wifi.MediaHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.ocneo_wifi.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    @Test
    public void listsNewestFirstAndEnablesOnlyAcceptedExtensions() throws Exception {
        File dir = new File(MediaHost.start(), "cam");
        // A fixed base time with one-second steps gives the three files distinct times in an order
        // unlike their creation order, so the assertion checks sorting rather than insertion.
        long t = 1700000000000L;
        image(dir, "old.png", 10, 10, t - 2000);
        image(dir, "new.JPG", 10, 10, t);
        image(dir, "mid.gif", 10, 10, t - 1000);
        StorageAccess sa = new StorageAccess(RuntimeEnvironment.getApplication());
        ArrayList<Photo> list = sa.getStorageImageList(false);
        StringBuilder s = new StringBuilder();
        // Each photo becomes its file name followed by '+' when enabled or '-' when not.
        for (Photo p : list) s.append(new File(p.getThumbnails()[0].getUrl()).getName()).append(p.getEnabled() ? "+ " : "- ");
        // Expected: newest first, with the upper-case .JPG and the .png accepted, and the .gif
        // listed but disabled.
        assertEquals("new.JPG+ mid.gif- old.png+ ", s.toString());
        // A path that ends in jpg without a dot before it is not taken as a JPEG.
        assertFalse(sa.CheckMIMEType("/x/photojpg"));
    }

    /** The media store, whose video table lays out its columns unlike the image table. */
    public static class WithVideo extends MediaHost {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Image queries go to MediaHost unchanged; only URIs with a video path segment get the
            // single hand-made row with id 9.
            if (!uri.getPathSegments().contains("video")) return super.query(uri, projection, selection, args, sort);
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "_display_name"});
            c.addRow(new Object[] {9, "/cam/clip.mp4", "clip.mp4"});
            return c;
        }
    }

    @Test
    public void listsVideosByTheirOwnColumns() throws Exception {
        File a = image(new File(MediaHost.start(), "cam"), "a.png", 10, 10, 1700000000000L);
        // Registers WithVideo under the media authority, so StorageAccess's queries reach it.
        Robolectric.setupContentProvider(WithVideo.class, "media");
        StringBuilder s = new StringBuilder();
        for (Photo p : new StorageAccess(RuntimeEnvironment.getApplication()).getStorageImageList(true)) {
            s.append(p.getThumbnails()[0].getUrl()).append(' ').append(p.getId()).append(';');
        }
        // The image row comes first with id 1, followed by the video's path and id 9, read from
        // its own column layout.
        assertEquals(a.getPath() + " 1;/cam/clip.mp4 9;", s.toString());
    }
}
