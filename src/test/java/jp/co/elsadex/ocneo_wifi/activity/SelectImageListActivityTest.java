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

import java.io.File;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.MediaHost;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.utility.DialogCreator;
import jp.co.elsadex.ocneo_wifi.view.ExGridView;
import jp.co.elsadex.ocneo_wifi.view.FillerPhoto;

/** Photo screen jobs J3-J8 and J12 with a MediaStore provider over real files. */
@RunWith(RobolectricTestRunner.class)
public class SelectImageListActivityTest {
    private final AppBase app = (AppBase) RuntimeEnvironment.getApplication();
    private File dcim;
    private static final long DAY = 86400000L, T = 1700000000000L;

    @Before
    public void setUp() {
        dcim = MediaHost.start();
    }

    private static SelectImageListActivity load(SelectImageListActivity a) throws InterruptedException {
        Thread t = a.imageLoadThread;
        if (t != null) t.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private SelectImageListActivity open() throws InterruptedException {
        return load(Robolectric.buildActivity(SelectImageListActivity.class).setup().get());
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String message(int id) {
        return new DialogCreator().getMessage(app, id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String count(int n) {
        return app.getString(R.string.select_photo) + n + app.getString(R.string.images) + " / 300" + app.getString(R.string.images);
    }

    private boolean shown(ImageView v) {
        BitmapDrawable placeholder = (BitmapDrawable) app.getDrawable(R.drawable.android_others_disconnected_s);
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != placeholder.getBitmap();
    }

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
        image(new File(dcim, "cam"), "a.jpg", 200, 200, T);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        ActivityController<SelectImageListActivity> c = Robolectric.buildActivity(SelectImageListActivity.class).setup();
        assertEquals(app.getString(R.string.device_location_permission_message), message());
        assertNull(c.get().imageLoadThread);

        shadowOf(lm).setLocationEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c.pause().resume();
        assertEquals(app.getString(R.string.gallery_permission_message_14), message());
        assertNull(c.get().imageLoadThread);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c.pause().resume();
        load(c.get());
        assertEquals(2, albums(c.get()).getChildCount());
    }

    @Test
    public void browsesAlbumsAlbumGridAndDateGrid() throws Exception {
        File cam = new File(dcim, "cam");
        image(cam, "a.jpg", 200, 200, T);
        image(cam, "b.jpg", 200, 200, T - DAY);
        image(new File(dcim, "shots"), "c.jpg", 200, 200, T - 2 * DAY);
        SelectImageListActivity a = open();
        assertTrue(text(a.getWindow().getDecorView(), R.id.label_versionInfo).endsWith("3.1.8"));
        ViewGroup list = albums(a);
        assertEquals(3, list.getChildCount());
        assertEquals("cam", text(list.getChildAt(0), R.id.label_album_dir));
        assertEquals("2", text(list.getChildAt(0), R.id.label_album_imagecount));
        assertEquals("1", text(list.getChildAt(1), R.id.label_album_imagecount));
        assertEquals(app.getString(R.string.googlephotos_album_title), text(list.getChildAt(2), R.id.label_album_dir));
        ImageView cover = list.getChildAt(0).findViewById(R.id.image_album_thumbnail);
        await(() -> shown(cover));

        list.getChildAt(0).performClick();
        load(a);
        assertEquals("cam", text(a.getWindow().getDecorView(), R.id.title_root_button));
        ExGridView g = grid(a);
        assertEquals(2, g.getItemList().size());
        await(() -> g.getChildCount() == 2 && shown(g.getChildAt(1).findViewById(R.id.image)));

        a.findViewById(R.id.button_back).performClick();
        load(a);
        assertEquals(3, albums(a).getChildCount());
        assertNull(grid(a));

        a.findViewById(R.id.button_calendar).performClick();
        load(a);
        ExGridView d = grid(a);
        assertTrue(d.getItemList().get(0) instanceof FillerPhoto);
        assertEquals(16, d.getItemList().size());
        await(() -> d.getChildCount() > 0);
        assertFalse(text(d.getChildAt(0), R.id.label_date).isEmpty());
    }
}
