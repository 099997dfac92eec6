package jp.co.elsadex.ocneo_wifi.activity;

import static jp.co.elsadex.ocneo_wifi.MediaHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.elsadex.ocneo_wifi.ActivityBase;
import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.MediaHost;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnection;
import jp.co.elsadex.ocneo_wifi.connection.WifiConnectionUtil;
import kiosk.KioskServer;

/** PIN, Wi-Fi request and control socket to the kiosk stand-in at the network's DHCP server. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    /**
     * Four-digit PIN with which authenticate reaches the upload screen; it is also the key that
     * WifiConnection.get_ssid_pass turns into the SSID a scan must show.
     */
    static final String PIN = "0002";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that need a listening kiosk; it stays null otherwise, so stopKiosk skips
     * it.
     */
    private KioskServer kiosk;

    /**
     * Returns "" rather than null when no dialog was shown or the latest one has no message, so
     * contains and equals checks inside await loops never throw.
     */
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
        // Idling runs the work posted by the click, so the SSID guide dialog exists before its OK
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request is registered asynchronously, so await (which also idles the main looper)
        // must poll before the callback set is read; iterator().next() returns the request just
        // made only while no other callback is registered.
        await(() -> !shadowOf(cm()).getNetworkCallbacks().isEmpty());
        return shadowOf(cm()).getNetworkCallbacks().iterator().next();
    }

    /** The kiosk's Wi-Fi comes up with its DHCP server on this machine. */
    static void networkAvailable(ConnectivityManager.NetworkCallback callback) throws Exception {
        // Network id 7 is arbitrary; the activity finds the kiosk through this network's
        // LinkProperties, whose DHCP server is the loopback address the KioskServer listens on.
        Network network = ShadowNetwork.newInstance(7);
        LinkProperties lp = new LinkProperties();
        lp.setDhcpServerAddress((Inet4Address) InetAddress.getByName("127.0.0.1"));
        shadowOf(cm()).setLinkProperties(network, lp);
        // The test plays the system's part by calling onAvailable itself, then idles so that
        // whatever the activity posts to the main thread runs.
        callback.onAvailable(network);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From a PIN screen to the upload screen's intent over the kiosk's control socket. */
    static Intent authenticate(AuthenticationActivity auth) throws Exception {
        networkAvailable(requestWifi(auth, PIN));
        // getNextStartedActivity consumes the intent, so a second call would return a later one or
        // null.
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(UploadStatusActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * setup() runs create, start and resume, so the screen's views can be clicked at once.
     */
    private AuthenticationActivity authScreen() {
        return Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    @After
    public void stopKiosk() throws Exception {
        // Closing after each test frees port 1234 for the next test's KioskServer.
        if (kiosk != null) kiosk.close();
    }

    @Test
    public void uploadFromPhotoScreenReachesKioskAndStartsUpload() throws Exception {
        // MediaHost.start resets the media rows and returns the DCIM folder that the photo is
        // written into.
        File photo = MediaHost.image(MediaHost.start(), "photo.jpg", 120, 120, System.currentTimeMillis());
        ((AppBase) app).setSelectImageList(new ArrayList<>(Collections.singletonList(photo.getPath())));
        SelectImageListActivity select = Robolectric.buildActivity(SelectImageListActivity.class).setup().get();
        // Waits until the count label shows the one selected photo, so upload runs on a loaded
        // selection.
        await(() -> ((android.widget.TextView) select.findViewById(R.id.label_imagecount)) != null
                && ((android.widget.TextView) select.findViewById(R.id.label_imagecount)).getText().toString().contains("1"));
        select.upload(null);
        Intent authIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), authIntent.getComponent().getClassName());
        // Built from the intent that select started, so the auth screen receives whatever extras
        // the photo screen passed.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, authIntent).setup().get();

        ((EditText) auth.findViewById(R.id.auth_id)).setText("123");
        auth.findViewById(R.id.auth_button).performClick();
        // A three-digit PIN is rejected on the spot with the four_disits message, before any Wi-Fi
        // request.
        assertEquals(app.getString(R.string.four_disits), dialogText());
        ((EditText) auth.findViewById(R.id.auth_id)).setText("0000");
        auth.findViewById(R.id.auth_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "0000" passes the length check but yields error 1001; the idle is needed so that the
        // posted dialog is shown before it is read.
        assertTrue(dialogText().contains("ErrorCode : 1001"));

        kiosk = new KioskServer(1234, Files.createTempDirectory("kiosk").toFile());
        kiosk.start();
        // The kiosk starts only now, so the earlier failures ran without one, and authenticate
        // then succeeds on the same screen instance.
        Intent upload = authenticate(auth);
        assertEquals(PIN, upload.getStringExtra("digitSerialNumber"));
        // The control socket delivered device info beginning with "Android" to the kiosk.
        assertTrue(kiosk.getDeviceInfo().startsWith("Android"));
        assertTimerStopped(auth);
    }

    @Test
    public void wifiOffShowsSettingsDialog() throws Exception {
        // With Wi-Fi off, pressing OK on the SSID guide leads to error 1003, whose OK button
        // (labelled button_ok_for_err1003) opens the system Wi-Fi settings.
        wifi().setWifiEnabled(false);
        AuthenticationActivity auth = authScreen();
        ((EditText) auth.findViewById(R.id.auth_id)).setText(PIN);
        auth.findViewById(R.id.auth_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> dialogText().contains("ErrorCode : 1003"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.button_ok_for_err1003), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(auth).getNextStartedActivity().getAction());
    }

    @Test
    public void failedWifiRequestShowsItsCode() throws Exception {
        // With no scan results a failed request reports 1101; once the expected SSID is among the
        // scan results the same failure reports 1100, so the code is chosen by whether the kiosk's
        // SSID was seen.
        shadowOf(wifi()).setScanResults(new ArrayList<>());
        AuthenticationActivity auth = authScreen();
        requestWifi(auth, PIN).onUnavailable();
        await(() -> dialogText().contains("ErrorCode : 1101"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Acknowledging the error clears the PIN field.
        assertEquals("", ((EditText) auth.findViewById(R.id.auth_id)).getText().toString());

        ScanResult seen = new ScanResult();
        // Uses the first element get_ssid_pass returns for the number 2, which is what
        // Integer.parseInt("0002") gives.
        seen.SSID = WifiConnection.get_ssid_pass(Integer.parseInt(PIN))[0];
        shadowOf(wifi()).setScanResults(Collections.singletonList(seen));
        requestWifi(auth, PIN).onUnavailable();
        await(() -> dialogText().contains("ErrorCode : 1100"));

        // no kiosk listening: the control socket is refused
        networkAvailable(requestWifi(authScreen(), PIN));
        await(() -> dialogText().contains("ErrorCode : 3026"));
        // closing hands the process's traffic back from the kiosk's network
        assertNull(cm().getBoundNetworkForProcess());
    }

    @Test
    public void timeoutShowsDialogAndClosesConnection() throws Exception {
        AuthenticationActivity auth = authScreen();
        requestWifi(auth, PIN);
        // the 2-minute timer firing
        auth.new TimeoutTask(WifiConnectionUtil.checkErrorCode(998, "")).run();
        // Running the TimeoutTask shows code 998, and afterwards no network callback remains, so
        // the Wi-Fi request has been unregistered.
        await(() -> dialogText().contains("ErrorCode : 998"));
        assertTrue(shadowOf(cm()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void cancelAndBackCloseAndReturn() throws Exception {
        // back 0 leaves through the cancel button and back 1 through the back key; each pass
        // builds its own screen and must end the same way: finishing, returning to
        // SelectImageListActivity, with the request unregistered and the timer stopped.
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

    @Test
    public void pinAfterCancelledProgressReachesKiosk() throws Exception {
        AuthenticationActivity auth = authScreen();
        requestWifi(auth, PIN);
        // back on the progress dialog while the Wi-Fi request is pending
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the progress dialog must stop the 2-minute timer, and the same screen must
        // still authenticate once a kiosk listens.
        assertTimerStopped(auth);
        kiosk = new KioskServer(1234, Files.createTempDirectory("kiosk").toFile());
        kiosk.start();
        authenticate(auth);
    }

    /** ActivityBase's authentication (the connection before Android 10): a failed attempt, then one that times out. */
    @Test
    public void baseAuthenticationRunsAfterFailedOneAndDropsResultAfterTimeout() throws Exception {
        // This path finds the kiosk through DhcpInfo and a connected Wi-Fi network registered with
        // the shadow manager, not through LinkProperties.
        kiosk = new KioskServer(1234, Files.createTempDirectory("kiosk").toFile());
        kiosk.start();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f; // 127.0.0.1, low byte first
        shadowOf(wifi()).setDhcpInfo(dhcp);
        shadowOf(cm()).addNetwork(ShadowNetwork.newInstance(5), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityBase base = authScreen();
        base.startAuthenticationProcess(null); // no PIN yet: the attempt fails
        // The progress dialog of the first attempt; its dismissal marks the end of that attempt.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());

        // pinCode is private to ActivityBase, so reflection supplies the PIN the second attempt
        // needs.
        Field pin = ActivityBase.class.getDeclaredField("pinCode");
        pin.setAccessible(true);
        pin.set(base, PIN);
        base.startAuthenticationProcess(null);
        // A non-null last enabled network shows that the attempt asked WifiManager to join a
        // network; its id (the pair's first value) is reused below to simulate association.
        await(() -> shadowOf(wifi()).getLastEnabledNetwork() != null);
        base.new TimeoutTask(WifiConnectionUtil.checkErrorCode(998, "")).run(); // the 2-minute timer firing
        // the kiosk's access point associates only after the timeout
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(shadowOf(wifi()).getLastEnabledNetwork().first);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
        // connectionFlg is private and read by reflection; together with device info at the kiosk
        // it shows the late attempt reached the kiosk and finished.
        Field idle = ActivityBase.class.getDeclaredField("connectionFlg");
        idle.setAccessible(true);
        await(() -> {
            try {
                return kiosk.getDeviceInfo() != null && idle.getBoolean(base); // the attempt has ended
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Although the handshake succeeded after the timeout, no next screen is started, so the
        // timed-out result is dropped.
        assertNull(shadowOf(base).getNextStartedActivity());
    }

    /** The 2-minute timer can no longer fire. */
    private static void assertTimerStopped(AuthenticationActivity auth) throws Exception {
        // Reads the private "time" field; null passes, because no timer exists to fire.
        java.lang.reflect.Field f = AuthenticationActivity.class.getDeclaredField("time");
        f.setAccessible(true);
        Timer timer = (Timer) f.get(auth);
        if (timer == null) return;
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled, so a
            // schedule that succeeds means the timer is still live.
            timer.schedule(new TimerTask() { public void run() { } }, 60000L);
            throw new AssertionError("timer still running");
        } catch (IllegalStateException cancelled) {
            assertNotNull(cancelled);
        }
    }
}
