/*
 * Drives UploadImageExecutor over a real TCP socket and checks the error code it passes to
 * onFailedUploadImage for each kind of failure. The upload helper can do the kiosk handshake
 * itself. It then hands the connected socket with its reader and writer to the executor, waits
 * until the failure callback fills the shared failed field, and returns that field's code. One
 * test uploads to a local KioskServer on a free port. The other uses a listening socket that never
 * answers, with the read time-out cut short.
 */
package jp.co.elsadex.ocneo_wifi.connection;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.elsadex.ocneo_wifi.MediaHost;
import kiosk.KioskServer;

/** Upload error codes: empty list, unreadable file, kiosk refusal, read time-out. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageExecutorTest {

    /**
     * Written by the failure callback and read by upload after the wait.
     */
    private WifiConnectionResult failed;

    private int upload(Socket socket, boolean handshake, String... paths) throws Exception {
        InputStreamReader reader = new InputStreamReader(socket.getInputStream());
        OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream());
        if (handshake) {
            writer.write("test");
            writer.flush();
            // The kiosk answers the handshake with the two chars "OK" and no line end. Reading
            // exactly two leaves the stream at the first upload reply, which is where the executor
            // starts.
            reader.read(new char[2]);
        }
        // Reset before each run so that an earlier run's result cannot end this run's wait.
        failed = null;
        UploadImageExecutor executor = new UploadImageExecutor();
        executor.setCtlSocket(socket, reader, writer, null);
        executor.uploadImageExecutor(new ArrayList<>(Arrays.asList(paths)), null, new UploadImageTaskCallback() {
            public void onSuccessUploadImage(WifiConnectionResult r) { }
            public void onFailedUploadImage(WifiConnectionResult r) { failed = r; }
            public void onCancel(WifiConnectionResult r) { }
            public void onProcessUploadImage(int n) { }
        }, new Object());
        // Only the failure callback sets failed, so a success or cancel would not end this wait.
        MediaHost.await(() -> failed != null);
        socket.close();
        return failed.getErrorCode();
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        int port;
        // Binding port 0 lets the OS choose a free port; it is released at once so the kiosk can
        // bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try (KioskServer kiosk = new KioskServer(port, Files.createTempDirectory("kiosk").toFile())) {
            kiosk.start();
            // With no paths the list is empty, giving 2000. Each call opens a new socket because
            // upload closes its socket, and the kiosk starts a fresh session with no names on
            // every connection.
            assertEquals(2000, upload(new Socket("127.0.0.1", port), true));
            // The path with ".gone" added names no file, so the executor cannot read it, giving
            // 2002.
            assertEquals(2002, upload(new Socket("127.0.0.1", port), true, photo.getPath() + ".gone"));
            // the kiosk refuses a second file of the same name
            assertEquals(2001, upload(new Socket("127.0.0.1", port), true, photo.getPath(), photo.getPath()));
        }
    }

    @Test
    public void silentKioskTimesOut() throws Exception {
        // Nothing ever accepts or writes on this server socket, yet the connect still completes
        // through its backlog, so the executor's read can only end by time-out.
        try (ServerSocket silent = new ServerSocket(0)) {
            // the host's socket, whose read time-out is 0.2 s rather than the app's 5 minutes
            Socket socket = new Socket() {
                @Override
                public synchronized void setSoTimeout(int timeout) throws SocketException {
                    // Whatever time-out the executor asks for, 200 ms is set instead.
                    super.setSoTimeout(200);
                }
            };
            socket.connect(new InetSocketAddress("127.0.0.1", silent.getLocalPort()));
            File photo = File.createTempFile("photo", ".jpg");
            // No handshake is tried because nobody answers. The empty photo exists, so only the
            // read time-out can fail the upload, giving 998.
            assertEquals(998, upload(socket, false, photo.getPath()));
        }
    }
}
