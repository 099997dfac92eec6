/*
 * Tests how photos returned by the Google Photos picker are copied into the album cache folder of
 * SelectImageListActivity and then selected. PickedPhotos stands in for the Photos app's provider
 * under the authority "photos.picked". openAlbum opens the screen on the cache folder and waits
 * for its image load. pick installs the Photos package and goes through the button and guide
 * dialog to the picker intent, and result builds the ClipData reply the picker would send. Each
 * test instance runs MediaHost.start before its fields are set, so media rows and permissions are
 * reset for every test.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import static jp.co.elsadex.ocneo_wifi.MediaHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.MediaHost;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.utility.GooglePhotosUtils;
import jp.co.elsadex.ocneo_wifi.view.ExGridView;

/** Google Photos album: the picker's photos are copied into the cache folder and selected. */
@RunWith(RobolectricTestRunner.class)
public class GooglePhotosTest {

    private static final String PHOTOS = "com.google.android.apps.photos";
    { MediaHost.start(); }
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder that copies land in, also opened as the album, so the copies appear in the
     * screen's grid.
     */
    private final File cacheDir = GooglePhotosUtils.getCachedDir(app);

    /** The Google Photos app's provider: a row per id, named by the query's "name"; bytes from the app's files. */
    public static class PickedPhotos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN});
            String name = uri.getQueryParameter("name");
            // DATE_TAKEN is built from the id: for id "1" it is "170000000" + "1" + "000" =
            // 1700000001000, the value the copy's lastModified must get. Without a name parameter
            // every row is called beach.png.
            cursor.addRow(new Object[] {name == null ? "beach.png" : name, "170000000" + uri.getLastPathSegment() + "000"});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Bytes come from a file in the app's files dir named by the id; a missing file, such
            // as id "3", makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<SelectImageListActivity> openAlbum() throws Exception {
        ((AppBase) app).saveSelectedAlbumURI(cacheDir.getPath());
        ActivityController<SelectImageListActivity> controller = Robolectric.buildActivity(SelectImageListActivity.class).setup();
        // Polls until imageLoadThread is null, the state the tests take as loading finished, so
        // picker results do not overlap a load in progress.
        await(() -> controller.get().imageLoadThread == null);
        return controller;
    }

    private static void clickGooglePhotosButton(Activity screen) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "Select from Google Photos", View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws if no view carries the button's text.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IntentForResult pick(SelectImageListActivity screen) {
        // With the Photos package installed the button gets past error 6000 to its guide dialog,
        // whose close button starts the picker for a result.
        shadowOf(app.getPackageManager()).installPackage(packageInfo());
        clickGooglePhotosButton(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PHOTOS;
        return info;
    }

    private static Intent result(String... ids) {
        ClipData clip = null;
        for (String id : ids) {
            ClipData.Item item = new ClipData.Item(Uri.parse("content://photos.picked/" + id));
            // The first id creates the ClipData with an image/png description and later ids are
            // appended; with no ids the clip stays null.
            if (clip == null) clip = new ClipData("photos", new String[] {"image/png"}, item); else clip.addItem(item);
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    private static String errorMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static ExGridView grid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ExGridView) return (ExGridView) child;
            // Depth-first search: a nested match is located by searching the subtree, which is
            // searched again to return it; null means no grid anywhere below group.
            if (child instanceof ViewGroup && grid((ViewGroup) child) != null) return grid((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void pickedPhotosAreCopiedSelectedAndListed() throws Exception {
        Files.write(new File(app.getFilesDir(), "1").toPath(), MediaHost.bytes(160, 120, "png"));
        Files.write(new File(app.getFilesDir(), "2").toPath(), MediaHost.bytes(200, 150, "png"));
        Robolectric.setupContentProvider(PickedPhotos.class, "photos.picked");
        ActivityController<SelectImageListActivity> controller = openAlbum();
        SelectImageListActivity screen = controller.get();

        clickGooglePhotosButton(screen);
        // Photos is not installed yet, so the button reports 6000.
        assertTrue(errorMessage(), errorMessage().endsWith("ErrorCode : 6000"));

        IntentForResult picker = pick(screen);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(PHOTOS, picker.intent.getPackage());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Pausing before receiveResult and resuming after it mirrors the screen coming back from
        // the picker activity.
        controller.pause();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, result("1", "2"));
        controller.resume();
        await(() -> screen.imageLoadThread == null);

        File first = new File(cacheDir, "beach.png");
        // Both rows are named beach.png, so the second copy gets the name beach_1.png instead of
        // overwriting the first.
        File second = new File(cacheDir, "beach_1.png");
        // The first copy holds exactly the bytes of file "1", the 160 x 120 image.
        assertTrue(Arrays.equals(MediaHost.bytes(160, 120, "png"), Files.readAllBytes(first.toPath())));
        assertEquals(1700000001000L, first.lastModified());
        assertEquals(new HashSet<>(Arrays.asList(first.getPath(), second.getPath())), new HashSet<>(((AppBase) app).getSelectImageList()));
        ExGridView grid = grid((ViewGroup) screen.findViewById(R.id.nonscroll_drawarea));
        assertEquals(2, grid.getAdapter().getCount());
        // Both copies are listed in the grid and both are checked.
        assertTrue(grid.getItemList().get(0).getCheckFlg() && grid.getItemList().get(1).getCheckFlg());
    }

    @Test
    public void failingCopyShowsError6001() throws Exception {
        Robolectric.setupContentProvider(PickedPhotos.class, "photos.picked");
        SelectImageListActivity screen = openAlbum().get();
        IntentForResult picker = pick(screen);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, result("3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(errorMessage(), errorMessage().endsWith("ErrorCode : 6001"));
        // After the failed copy the cache folder is empty, so no partial file is left behind.
        assertEquals(0, cacheDir.list().length);
    }
}
