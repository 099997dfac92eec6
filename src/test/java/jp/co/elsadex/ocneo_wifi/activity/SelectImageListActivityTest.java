/*
 * Robolectric tests of the photo screen, run over image files that MediaHost writes under a DCIM
 * folder. open() and load() join the screen's imageLoadThread and idle the main looper, so asserts
 * see a finished load. Other helpers read the latest dialog message, text labels and the
 * ExGridView found by a depth-first search. Selection state lives in AppBase, so screens opened
 * later in the same test see the earlier selection and saved album. The tests cover the location
 * and permission gates, albums, the album and date grids, selection limits and warnings, select
 * all, thumbnail reuse, clear, preview and exit.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import static jp.co.elsadex.ocneo_wifi.MediaHost.await;
import static jp.co.elsadex.ocneo_wifi.MediaHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Process;
import android.view.KeyEvent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.MediaHost;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.utility.DialogCreator;
import jp.co.elsadex.ocneo_wifi.utility.DisplayUtils;
import jp.co.elsadex.ocneo_wifi.view.ExGridView;
import jp.co.elsadex.ocneo_wifi.view.FillerPhoto;

/** Photo screen: gates, browsing, selection, preview and exit, with a MediaStore provider over real files. */
@RunWith(RobolectricTestRunner.class)
public class SelectImageListActivityTest {
    /**
     * Cast to AppBase, which keeps the selected photos, low-pixel list and saved album across
     * activity instances.
     */
    private final AppBase app = (AppBase) RuntimeEnvironment.getApplication();
    private File dcim;
    /**
     * DAY is one day in milliseconds. T is a fixed millisecond base for file times, so each
     * image's order and day are set by its offset from T.
     */
    private static final long DAY = 86400000L, T = 1700000000000L;

    @Before
    public void setUp() {
        // Each test writes its images under the returned directory.
        dcim = MediaHost.start();
    }

    /**
     * Waits up to 10 s for the load thread. With no thread it only idles, which still runs
     * anything the load posted to the main thread.
     */
    private static SelectImageListActivity load(SelectImageListActivity a) throws InterruptedException {
        Thread t = a.imageLoadThread;
        if (t != null) t.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private SelectImageListActivity open() throws InterruptedException {
        return load(Robolectric.buildActivity(SelectImageListActivity.class).setup().get());
    }

    /**
     * Message of the most recent alert dialog. It fails with an exception if no dialog was shown.
     */
    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Expected text for a DialogCreator message id, so asserts compare against the app's own
     * wording.
     */
    private String message(int id) {
        return new DialogCreator().getMessage(app, id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the count label: for example, count(1) is select_photo + "1" + images + " / 300" +
     * images, where 300 is the selection limit the tests run into.
     */
    private String count(int n) {
        return app.getString(R.string.select_photo) + n + app.getString(R.string.images) + " / 300" + app.getString(R.string.images);
    }

    /**
     * True only when the drawable is a bitmap other than the placeholder's bitmap, compared by
     * identity.
     */
    private boolean shown(ImageView v) {
        BitmapDrawable placeholder = (BitmapDrawable) app.getDrawable(R.drawable.android_others_disconnected_s);
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != placeholder.getBitmap();
    }

    /**
     * Depth-first; returns the first ExGridView found, or null when the album list is showing
     * instead of a grid.
     */
    private static ExGridView grid(View v) {
        if (v instanceof ExGridView) return (ExGridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ExGridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    private ExGridView grid(SelectImageListActivity a) {
        return grid(a.findViewById(R.id.nonscroll_drawarea));
    }

    private ViewGroup albums(SelectImageListActivity a) {
        return a.findViewById(R.id.scroll_drawarea);
    }

    @Test
    public void gatesLocationThenPermissionsThenLoads() throws Exception {
        // Location is turned off before the first screen, so the first gate is the one that
        // blocks.
        image(new File(dcim, "cam"), "a.jpg", 200, 200, T);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        ActivityController<SelectImageListActivity> c = Robolectric.buildActivity(SelectImageListActivity.class).setup();
        assertEquals(app.getString(R.string.device_location_permission_message), message());
        assertNull(c.get().imageLoadThread);

        shadowOf(lm).setLocationEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming runs the gates again on resume.
        c.pause().resume();
        assertEquals(app.getString(R.string.gallery_permission_message_14), message());
        assertNull(c.get().imageLoadThread);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c.pause().resume();
        load(c.get());
        // Two rows: the cam album and the Google Photos entry that follows the albums.
        assertEquals(2, albums(c.get()).getChildCount());
    }

    @Test
    public void browsesAlbumsAlbumGridAndDateGrid() throws Exception {
        File cam = new File(dcim, "cam"), shots = new File(dcim, "shots");
        // Days 0 and 1 (1 + 2 photos) go to cam and days 2 and 3 (3 + 1) go to shots. Photos in a
        // day are 1 s apart, and photo n == 2 is a PNG.
        int[] perDay = {1, 2, 3, 1};
        for (int d = 0, n = 0; d < 4; d++) {
            for (int i = 0; i < perDay[d]; i++, n++) image(d < 2 ? cam : shots, n + (n == 2 ? ".png" : ".jpg"), 200, 200, T - d * DAY - i * 1000);
        }
        // Snapshot of the threads that exist now, so the later check counts only threads started
        // by the screen.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SelectImageListActivity a = open();
        assertTrue(text(a.getWindow().getDecorView(), R.id.label_versionInfo).endsWith("3.1.8"));
        TextView count = decor(a).findViewById(R.id.label_imagecount);
        assertTrue(Color.luminance(count.getCurrentTextColor()) > 0.5f); // light on the black that ActivityBase paints
        ViewGroup list = albums(a);
        // cam, shots and the Google Photos entry.
        assertEquals(3, list.getChildCount());
        assertEquals("cam", text(list.getChildAt(0), R.id.label_album_dir));
        assertEquals("3", text(list.getChildAt(0), R.id.label_album_imagecount));
        assertEquals("4", text(list.getChildAt(1), R.id.label_album_imagecount));
        assertEquals(app.getString(R.string.googlephotos_album_title), text(list.getChildAt(2), R.id.label_album_dir));
        ImageView cover = list.getChildAt(0).findViewById(R.id.image_album_thumbnail);
        await(() -> shown(cover));

        list.getChildAt(0).performClick();
        load(a);
        assertEquals("cam", text(a.getWindow().getDecorView(), R.id.title_root_button));
        ExGridView g = grid(a);
        assertEquals(3, g.getItemList().size());
        // Waits for all three cells and for the last cell's thumbnail to leave the placeholder.
        await(() -> g.getChildCount() == 3 && shown(g.getChildAt(2).findViewById(R.id.image)));
        // each thumbnail's worker thread ends once its thumbnail is loaded
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));

        a.findViewById(R.id.button_back).performClick();
        load(a);
        assertEquals(3, albums(a).getChildCount());
        assertNull(grid(a));

        // The calendar grid covers every album.
        a.findViewById(R.id.button_calendar).performClick();
        load(a);
        ExGridView d = grid(a);
        StringBuilder rows = new StringBuilder();
        // Encodes each item: p for a photo, H for a filler with a date (day header), f for a
        // 40-dip filler, and - for any other filler.
        for (Photo p : d.getItemList()) {
            FillerPhoto f = p instanceof FillerPhoto ? (FillerPhoto) p : null;
            rows.append(f == null ? "p" : f.getDateStr() != null ? "H" : f.getHightDip() == 40f ? "f" : "-");
        }
        // Rows are three cells wide. Each day is H plus two f, then its photos padded with - to
        // fill the row: day 0 is "Hffp--" and day 2 is "Hffppp". The last day is not padded.
        assertEquals("Hffp--Hffpp-HffpppHffp", rows.toString());
        await(() -> d.getChildCount() > 0);
        // The first cell is a day header whose date label has text.
        assertFalse(text(d.getChildAt(0), R.id.label_date).isEmpty());
    }

    private View decor(SelectImageListActivity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Waits until the grid has exactly this many cells and its first photo has been previewed.
     */
    private ExGridView shownGrid(SelectImageListActivity a, int cells) {
        ExGridView g = grid(a);
        await(() -> g.getChildCount() == cells && g.getItemList().get(0).getPreviewed());
        return g;
    }

    /**
     * A checked cell shows the check mark and has a bitmap background on its image panel.
     */
    private static boolean checked(View cell) {
        return cell.findViewById(R.id.check).getVisibility() == View.VISIBLE
                && cell.findViewById(R.id.image_panel).getBackground() instanceof BitmapDrawable;
    }

    @Test
    public void selectsTapsWithLowPixelUnsupportedAndLimitWarnings() throws Exception {
        File cam = new File(dcim, "cam");
        // g1 and g2 are normal 200x200 images, low.jpg is only 100 px wide, and odd.gif is a GIF.
        // Each is 1 s older than the one before.
        String g1 = image(cam, "g1.png", 200, 200, T).getPath();
        image(cam, "g2.jpg", 200, 200, T - 1000);
        String low = image(cam, "low.jpg", 100, 200, T - 2000).getPath();
        image(cam, "odd.gif", 200, 200, T - 3000);
        // With a saved album, open() lands straight in that album's grid.
        app.saveSelectedAlbumURI(cam.getPath());
        SelectImageListActivity a = open();
        View c = shownGrid(a, 4).getChildAt(0);
        c.performClick();
        assertTrue(checked(c));
        assertEquals(count(1), text(decor(a), R.id.label_imagecount));
        c.performClick();
        assertFalse(checked(c));
        assertEquals(count(0), text(decor(a), R.id.label_imagecount));
        // A third tap leaves g1 selected for the next screen.
        c.performClick();
        assertEquals(Arrays.asList(g1), app.getSelectImageList());

        // A new screen rebuilds its checks from the selection kept in AppBase.
        SelectImageListActivity b = open();
        ExGridView g = shownGrid(b, 4);
        assertTrue(checked(g.getChildAt(0)));
        assertEquals(count(1), text(decor(b), R.id.label_imagecount));
        // Cell 2 is low.jpg. Tapping it shows message 9205, does not check the cell, shows its
        // unsupported overlay and records it as low-pixel, so the count stays at 1.
        g.getChildAt(2).performClick();
        assertEquals(message(9205), message());
        assertFalse(checked(g.getChildAt(2)));
        assertEquals(View.VISIBLE, g.getChildAt(2).findViewById(R.id.unsupportedImage).getVisibility());
        assertEquals(Arrays.asList(low), app.getLowPixelImageList());
        assertEquals(count(1), text(decor(b), R.id.label_imagecount));
        // Cell 3 is odd.gif. Both a long press and a tap show message 9809; the reset makes the
        // second assert read a fresh dialog.
        g.getChildAt(3).performLongClick();
        assertEquals(message(9809), message());
        ShadowAlertDialog.reset();
        g.getChildAt(3).performClick();
        assertEquals(message(9809), message());

        // 299 bulk photos plus g1 make 300, so tapping g2 (cell 1) shows message 9202 and the
        // selection stays at 300.
        ArrayList<String> all = MediaHost.bulk(new File(dcim, "bulk"), 299, T - DAY);
        all.add(g1);
        app.setSelectImageList(all);
        SelectImageListActivity d = open();
        ExGridView h = shownGrid(d, 4);
        assertEquals(count(300), text(decor(d), R.id.label_imagecount));
        h.getChildAt(1).performClick();
        assertEquals(message(9202), message());
        assertFalse(checked(h.getChildAt(1)));
        assertEquals(300, app.getSelectImageList().size());
    }

    @Test
    public void selectAllChecksEligiblePhotosUpToTheLimit() throws Exception {
        File small = new File(dcim, "small"), big = new File(dcim, "big");
        // small holds l1 (low) and two eligible photos. big holds l2 (200x119, low), g3 to g5 and
        // the 296 preselected bulk photos.
        image(small, "l1.jpg", 100, 100, T);
        image(small, "g1.jpg", 200, 200, T - 1000);
        image(small, "g2.jpg", 200, 200, T - 2000);
        image(big, "l2.jpg", 200, 119, T - DAY);
        for (int i = 3; i <= 5; i++) image(big, "g" + i + ".jpg", 200, 200, T - DAY - i * 1000);
        app.setSelectImageList(MediaHost.bulk(big, 296, T - 2 * DAY));
        app.saveSelectedAlbumURI(small.getPath());
        SelectImageListActivity a = open();
        View all = a.findViewById(R.id.button_all_photo_select);
        // In small, select all adds g1 and g2 (296 + 2 = 298) and warns about l1 with 9205.
        all.performClick();
        assertEquals(message(9205), message());
        load(a);
        assertEquals(298, app.getSelectImageList().size());
        assertEquals(count(298), text(decor(a), R.id.label_imagecount));

        a.findViewById(R.id.button_back).performClick();
        load(a);
        for (int i = 0; i < albums(a).getChildCount(); i++) {
            View row = albums(a).getChildAt(i);
            // Opens the album whose path label matches big.
            if (text(row, R.id.label_album_path).equals(big.getPath())) row.performClick();
        }
        load(a);
        // Only 2 of g3 to g5 fit, so the selection stops at 300 with message 9204. l1 and l2 end
        // up in the low-pixel list.
        all.performClick();
        assertEquals(message(9204), message());
        load(a);
        assertEquals(300, app.getSelectImageList().size());
        assertEquals(count(300), text(decor(a), R.id.label_imagecount));
        assertEquals(2, app.getLowPixelImageList().size());
        ShadowAlertDialog.reset();
        // Already at 300, select all only shows message 9202.
        all.performClick();
        assertEquals(message(9202), message());
    }

    @Test
    public void cellsScrolledBackShowTheirOwnCachedThumbnails() throws Exception {
        File cam = new File(dcim, "cam");
        for (int i = 0; i < 30; i++) image(cam, i + ".jpg", 200, 200, T - i * 1000);
        app.saveSelectedAlbumURI(cam.getPath());
        ExGridView g = grid(open());
        ArrayList<Photo> photos = g.getItemList();
        // Waits until every photo shown in the first screenful has a preview.
        await(() -> photos.stream().limit(g.getChildCount()).allMatch(Photo::getPreviewed));
        for (int dy : new int[] {150, 150, 150, -150, -150, -150}) { // rebinds cells to other photos, fresh and recycled
            g.scrollListBy(dy);
            // After each scroll, waits for the photo in the last visible cell to load.
            await(() -> photos.get(g.getLastVisiblePosition()).getPreviewed());
        }
        // The scrolls cancel out, so the grid is back at the top.
        assertEquals(0, g.getFirstVisiblePosition());
        for (int i = 0; i < g.getChildCount(); i++) {
            ImageView cell = g.getChildAt(i).findViewById(R.id.image);
            assertTrue(cell.getDrawable() instanceof BitmapDrawable);
            // Identity check: each cell must show the bitmap cached in its own Photo, not one left
            // over from a photo the cell showed before.
            assertTrue(((BitmapDrawable) cell.getDrawable()).getBitmap() == photos.get(i).getImageCache());
        }
    }

    @Test
    public void clearAfterConfirmLeavesNothingSelected() throws Exception {
        File cam = new File(dcim, "cam");
        // g1 starts selected, so clear has something to remove.
        app.setSelectImageList(new ArrayList<>(Arrays.asList(image(cam, "g1.jpg", 200, 200, T).getPath())));
        app.saveSelectedAlbumURI(cam.getPath());
        SelectImageListActivity a = open();
        a.findViewById(R.id.button_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_clear), message());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed clear reloads the screen, so the thread is joined before checking.
        load(a);
        assertTrue(app.getSelectImageList().isEmpty());
        assertEquals(count(0), text(decor(a), R.id.label_imagecount));
        assertFalse(checked(shownGrid(a, 1).getChildAt(0)));
    }

    @Test
    public void longPressPreviewsImageScaledToScreen() throws Exception {
        File cam = new File(dcim, "cam");
        // A 2:1 image wider than the screen.
        image(cam, "wide.jpg", 1600, 800, T);
        app.saveSelectedAlbumURI(cam.getPath());
        SelectImageListActivity a = open();
        shownGrid(a, 1).getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(preview.isShowing());
        ImageView iv = preview.findViewById(R.id.preview_image);
        await(() -> iv.getDrawable() instanceof BitmapDrawable);
        Point screen = DisplayUtils.getDisplaySize(a);
        Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // The bitmap fits the display and keeps 2:1, since width * 2 == height * 4 means width ==
        // 2 * height.
        assertTrue(bm.getWidth() <= screen.x && bm.getHeight() <= screen.y && bm.getWidth() * 2 == bm.getHeight() * 4);
        // The image view is sized to the display, while the dialog window is sized to the laid-out
        // content view.
        assertEquals(screen.x, iv.getLayoutParams().width);
        assertEquals(screen.y, iv.getLayoutParams().height);
        Point root = a.getContentViewSize(); // the laid-out screen the dialog opens on
        assertTrue(root.x > 0 && root.y > 0);
        assertEquals(root.x, preview.getWindow().getAttributes().width);
        assertEquals(root.y, preview.getWindow().getAttributes().height);
    }

    @Test
    public void backConfirmsThenExitsTheProcess() throws Exception {
        SelectImageListActivity a = open();
        // A back key press followed by the platform's back finish shows the exit confirmation,
        // message 9887.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.finishAfterTransition(); // the platform's back on an activity above the dispatch screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message(9887), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = null;
        // Finds the exit progress dialog among all shown dialogs by its message text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(R.id.message);
            if (m != null && m.getText().toString().equals(app.getString(R.string.msg_exit_progress))) progress = d;
        }
        assertTrue(progress != null);
        // Once the kill is recorded, the progress dialog must be closed and the task moved to the
        // back.
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }
}
