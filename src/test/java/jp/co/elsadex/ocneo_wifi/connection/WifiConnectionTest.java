/*
 * Runs WifiConnection.executeAuth against a local KioskServer while the test plays the Wi-Fi
 * system through Robolectric shadows. The DHCP server address points at loopback and connectivity
 * reports a connected Wi-Fi network. Once a network profile is enabled, the test reports the
 * supplicant as completed on that network's id. It then expects result code 0, a handshake whose
 * device info starts with "Android", and no configured networks left after closeConnection. A
 * second test pins the SSID and passphrase that get_ssid_pass derives for a few PINs and the
 * indexes that give null.
 */
package jp.co.elsadex.ocneo_wifi.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.co.elsadex.ocneo_wifi.MediaHost;
import kiosk.KioskServer;

/** The connection before Android 10, run directly, and the PIN to SSID rule. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void executeAuthJoinsKioskWifiAndCloseRemovesProfile() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The free port is stored where the connection is expected to read the kiosk's port, so it
        // reaches this test's kiosk.
        app.getSharedPreferences("WifiSettings", Context.MODE_PRIVATE).edit().putInt("svrport", port).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f; // 127.0.0.1, low byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Network id 5 is reported as a connected, available TYPE_WIFI network, so connectivity
        // checks see Wi-Fi up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(5),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        try (KioskServer kiosk = new KioskServer(port, Files.createTempDirectory("kiosk").toFile())) {
            kiosk.start();
            WifiConnection connection = new WifiConnection(app);
            // Runs on another thread because the test must answer the join, by setting the
            // connection info below, while executeAuth is still running.
            CompletableFuture<WifiConnectionResult> auth = CompletableFuture.supplyAsync(() -> connection.executeAuth(app, 9999));
            // the kiosk's access point associates once the profile is enabled
            MediaHost.await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
            // The first element of the pair is the network id of the profile the connection
            // enabled.
            int id = shadowOf(wifi).getLastEnabledNetwork().first;
            // WifiConfiguration keeps the SSID in double quotes. It must match the SSID for PIN
            // 9999, the same PIN passed to executeAuth.
            assertEquals("\"" + WifiConnection.get_ssid_pass(9999)[0] + "\"", shadowOf(wifi).getWifiConfiguration(id).SSID);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setNetworkId(id);
            // A COMPLETED supplicant state on the enabled id marks the join as done.
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(wifi).setConnectionInfo(info);

            // The ten-second bound makes a hung executeAuth fail the test instead of blocking it.
            assertEquals(0, auth.get(10, TimeUnit.SECONDS).getResultCode());
            assertTrue(kiosk.getDeviceInfo().startsWith("Android"));
            connection.closeConnection();
            // closeConnection must remove the profile that executeAuth added.
            assertTrue(wifi.getConfiguredNetworks().isEmpty());
        }
    }

    @Test
    public void ssidAndPassphraseComeFromThePin() {
        // PIN 9999 is the top of the accepted range; PIN 2 is a low valid one.
        String[] last = WifiConnection.get_ssid_pass(9999), first = WifiConnection.get_ssid_pass(2);
        // Only the SSID's tail is pinned, but the passphrase is compared whole.
        assertTrue(last[0].endsWith("_uS?OoDzaf42") && last[1].equals("!?=M4tmQHdphwBc2"));
        assertTrue(first[0].endsWith("_7FNLPncE$L ") && first[1].equals("MS3l9ahV1#ek=iG "));
        // out of range, machine number 0, machine number 37
        for (int idx : new int[] {-1, 10000, 0, 2082}) {
            assertNull(WifiConnection.get_ssid_pass(idx));
        }
    }
}
