/*
 * Checks GooglePhotosUtils.copyFromGooglePhotos, which reads each URI in a picked Intent's
 * ClipData through the ContentResolver and copies it into the app's cache folder. Both tests
 * register GooglePhotosTest's PickedPhotos provider under the "photos.picked" authority and feed
 * the URI's bytes from a registered stream. The first test checks that a "../" name writes nothing
 * and that an intent without ClipData gives an empty list. The second checks that one normal copy
 * succeeds and closes both the input stream and the MediaStore cursor it queried.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;

import jp.co.elsadex.ocneo_wifi.MediaHost;
import jp.co.elsadex.ocneo_wifi.activity.GooglePhotosTest.PickedPhotos;

/** The copy rules the Google Photos album rests on. */
@RunWith(RobolectricTestRunner.class)
public class GooglePhotosUtilsTest {

    @Test
    public void copyWritesOnlyIntoTheCacheFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PickedPhotos.class, "photos.picked");
        // The URI's name parameter carries a parent-directory step.
        Uri photo = Uri.parse("content://photos.picked/1?name=" + Uri.encode("../escape.png"));
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photo", photo));

        // A copy whose name would leave the cache folder must yield no result.
        assertTrue(GooglePhotosUtils.copyFromGooglePhotos(app, picked).isEmpty());
        // escape.png must not appear in the external cache folder, the spot that a "../" step out
        // of a folder inside it would reach.
        assertFalse(new File(app.getExternalCacheDir(), "escape.png").exists());
        assertEquals(0, GooglePhotosUtils.getCachedFiles(app).length);
        // A plain Intent has no ClipData, so the result must be an empty list, not an exception.
        assertTrue(GooglePhotosUtils.copyFromGooglePhotos(app, new Intent()).isEmpty());
    }

    @Test
    public void copyClosesThePickedStreamAndTheMediaCursor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PickedPhotos.class, "photos.picked");
        Uri photo = Uri.parse("content://photos.picked/1");
        boolean[] closed = new boolean[1];
        // The overridden close records that the copy closed the picked stream.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}) {
            @Override public void close() { closed[0] = true; }
        });
        // the usual case: the copy is not in the internal media store
        MatrixCursor media = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID});
        // Queries to the MediaStore's "media" authority reach this provider, which answers with
        // the empty cursor above.
        ShadowContentResolver.registerProviderInternal("media", new MediaHost() {
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return media; }
        });
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photo", photo));

        // Exactly one copy is made for the single picked URI.
        assertEquals(1, GooglePhotosUtils.copyFromGooglePhotos(app, picked).size());
        assertTrue("stream closed", closed[0]);
        // The cursor's closed flag shows that the copy released the cursor it got from the query.
        assertTrue("cursor closed", media.isClosed());
    }
}
