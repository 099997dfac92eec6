package jp.co.elsadex.ocneo_wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnection;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionUtil;
import kiosk.KioskServer;

/** J13: PIN, Wi-Fi request and control socket to the kiosk stand-in at the network's DHCP server. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    static final String PIN = "0002";
    private final Application app = RuntimeEnvironment.getApplication();
    private KioskServer kiosk;

    /** The host's media store: one row per file. */
    public static class Media extends ContentProvider {
        static final ArrayList<File> files = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (File f : files) c.addRow(new Object[] {files.indexOf(f) + 1, f.getName(), f.getPath(), "image/jpeg"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(dialogText(), done.getAsBoolean());
    }

    static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    static ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Types the PIN, taps Next and the SSID guide's OK; returns the Wi-Fi request's callback. */
    static ConnectivityManager.NetworkCallback requestWifi(AuthenticationActivity auth, String pin) throws Exception {
        ((EditText) auth.findViewById(R.id.auth_id)).setText(pin);
        auth.findViewById(R.id.auth_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !shadowOf(cm()).getNetworkCallbacks().isEmpty());
        return shadowOf(cm()).getNetworkCallbacks().iterator().next();
    }

    /** The kiosk's Wi-Fi comes up with its DHCP server on this machine. */
    static void networkAvailable(ConnectivityManager.NetworkCallback callback) throws Exception {
        Network network = ShadowNetwork.newInstance(7);
        LinkProperties lp = new LinkProperties();
        lp.setDhcpServerAddress((Inet4Address) InetAddress.getByName("127.0.0.1"));
        shadowOf(cm()).setLinkProperties(network, lp);
        callback.onAvailable(network);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From a PIN screen to the upload screen's intent over the kiosk's control socket. */
    static Intent authenticate(AuthenticationActivity auth) throws Exception {
        networkAvailable(requestWifi(auth, PIN));
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(UploadStatusActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private AuthenticationActivity authScreen() {
        return Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    @After
    public void stopKiosk() throws Exception {
        if (kiosk != null) kiosk.close();
    }

    @Test
    public void uploadFromPhotoScreenReachesKioskAndStartsUpload() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Media.files.clear();
        Media.files.add(photo);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ((AppBase) app).setSelectImageList(new ArrayList<>(Collections.singletonList(photo.getPath())));
        SelectImageListActivity select = Robolectric.buildActivity(SelectImageListActivity.class).setup().get();
        until(() -> ((android.widget.TextView) select.findViewById(R.id.label_imagecount)) != null
                && ((android.widget.TextView) select.findViewById(R.id.label_imagecount)).getText().toString().contains("1"));
        select.upload(null);
        Intent authIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), authIntent.getComponent().getClassName());
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, authIntent).setup().get();

        ((EditText) auth.findViewById(R.id.auth_id)).setText("123");
        auth.findViewById(R.id.auth_button).performClick();
        assertEquals(app.getString(R.string.four_disits), dialogText());
        ((EditText) auth.findViewById(R.id.auth_id)).setText("0000");
        auth.findViewById(R.id.auth_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("ErrorCode : 1001"));

        kiosk = new KioskServer(1234, Files.createTempDirectory("kiosk").toFile());
        kiosk.start();
        Intent upload = authenticate(auth);
        assertEquals(PIN, upload.getStringExtra("digitSerialNumber"));
        assertTrue(kiosk.getDeviceInfo().startsWith("Android"));
        assertTimerStopped(auth);
    }

    @Test
    public void wifiOffShowsSettingsDialog() throws Exception {
        wifi().setWifiEnabled(false);
        AuthenticationActivity auth = authScreen();
        ((EditText) auth.findViewById(R.id.auth_id)).setText(PIN);
        auth.findViewById(R.id.auth_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> dialogText().contains("ErrorCode : 1003"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.button_ok_for_err1003), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(auth).getNextStartedActivity().getAction());
    }

    @Test
    public void failedWifiRequestShowsItsCode() throws Exception {
        shadowOf(wifi()).setScanResults(new ArrayList<>());
        AuthenticationActivity auth = authScreen();
        requestWifi(auth, PIN).onUnavailable();
        until(() -> dialogText().contains("ErrorCode : 1101"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) auth.findViewById(R.id.auth_id)).getText().toString());

        ScanResult seen = new ScanResult();
        seen.SSID = WifiConnection.get_ssid_pass(Integer.parseInt(PIN))[0];
        shadowOf(wifi()).setScanResults(Collections.singletonList(seen));
        requestWifi(auth, PIN).onUnavailable();
        until(() -> dialogText().contains("ErrorCode : 1100"));

        // no kiosk listening: the control socket is refused
        networkAvailable(requestWifi(authScreen(), PIN));
        until(() -> dialogText().contains("ErrorCode : 3026"));
    }

    @Test
    public void timeoutShowsDialogAndClosesConnection() throws Exception {
        AuthenticationActivity auth = authScreen();
        requestWifi(auth, PIN);
        // the 2-minute timer firing
        auth.new TimeoutTask(WifiConnectionUtil.checkErrorCode(998, "")).run();
        until(() -> dialogText().contains("ErrorCode : 998"));
        assertTrue(shadowOf(cm()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void cancelAndBackCloseAndReturn() throws Exception {
        for (int back = 0; back < 2; back++) {
            AuthenticationActivity auth = authScreen();
            requestWifi(auth, PIN);
            if (back == 0) {
                auth.findViewById(R.id.cancel_button).performClick();
            } else {
                auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(auth.isFinishing());
            assertEquals(SelectImageListActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
            assertTrue(shadowOf(cm()).getNetworkCallbacks().isEmpty());
            assertTimerStopped(auth);
        }
    }

    /** The 2-minute timer can no longer fire. */
    private static void assertTimerStopped(AuthenticationActivity auth) throws Exception {
        java.lang.reflect.Field f = AuthenticationActivity.class.getDeclaredField("time");
        f.setAccessible(true);
        Timer timer = (Timer) f.get(auth);
        if (timer == null) return;
        try {
            timer.schedule(new TimerTask() { public void run() { } }, 60000L);
            throw new AssertionError("timer still running");
        } catch (IllegalStateException cancelled) {
            assertNotNull(cancelled);
        }
    }
}
