/*
 * End-to-end tests of the upload screen. upload() writes photos of given sizes (random bytes, or a
 * named pipe) into a temporary folder and makes them the selection. It then starts a KioskServer
 * on port 1234 that stores received files in another temporary folder, authenticates through
 * AuthenticationActivityTest.authenticate, and builds the upload screen from the resulting intent.
 * The tests wait on the dialog text and then inspect the received files. stopKiosk closes the
 * server after each test so the next test can bind the port again.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import static jp.co.elsadex.ocneo_wifi.MediaHost.await;
import static jp.co.elsadex.ocneo_wifi.activity.AuthenticationActivityTest.dialogText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.R;
import jp.co.elsadex.ocneo_wifi.utility.FirebaseUtil;
import kiosk.KioskServer;

/** Upload: the selected photos reach the kiosk stand-in over the control socket. */
@RunWith(RobolectricTestRunner.class)
public class UploadStatusActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;
    private KioskServer kiosk;

    /** a photo the test holds back: a named pipe, read once the test opens its writing end */
    private static final int PIPE = -1;

    /** Selects photos of these sizes, connects to the kiosk and opens the upload screen. */
    private UploadStatusActivity upload(String ext, int... sizes) throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            // Math.max turns PIPE into an empty array instead of a negative size.
            byte[] bytes = new byte[Math.max(0, sizes[i])];
            // Seeded with the index, so each position always gets the same bytes.
            new Random(i).nextBytes(bytes);
            File f = new File(dir, "p" + i + ext);
            if (sizes[i] == PIPE) {
                // Needs a mkfifo command on the PATH, and its exit code must be 0.
                assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
            } else {
                Files.write(f.toPath(), bytes);
            }
            paths.add(f.getPath());
        }
        ((AppBase) app).setSelectImageList(paths);
        // Received files land here under their original names, which is how the first test matches
        // them to the sent files.
        folder = Files.createTempDirectory("kiosk").toFile();
        kiosk = new KioskServer(1234, folder);
        kiosk.start();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        return Robolectric.buildActivity(UploadStatusActivity.class, AuthenticationActivityTest.authenticate(auth)).setup().get();
    }

    @After
    public void stopKiosk() throws Exception {
        if (kiosk != null) kiosk.close();
    }

    @Test
    public void selectedPhotosReachKioskByteForByte() throws Exception {
        // Cleared first, so the later emptiness check reflects this upload alone.
        FirebaseUtil.image_size_list.clear();
        UploadStatusActivity screen = upload(".jpg", 1000, 20000, 300000);
        await(() -> dialogText().equals(app.getString(R.string.msg_success_upload)));
        for (String path : ((AppBase) app).getSelectImageList()) {
            File sent = new File(path);
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(folder, sent.getName()).toPath()));
        }
        // Waits for the size list to empty and for the analytics log to hold the upload event,
        // including the third file's size of 300000.
        await(() -> FirebaseUtil.image_size_list.isEmpty() && ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("transmission_upload_file_1") && l.msg.contains("image_size_3=300000")));

        // OK on the success dialog clears the selection and returns to the photo screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AppBase) app).getSelectImageList().isEmpty());
        assertEquals(SelectImageListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedFileShowsFailureWithResend() throws Exception {
        // A GIF is refused. The dialog shows error code 2004 with finish as its positive button,
        // resend goes back to authentication, and the kiosk keeps no file.
        UploadStatusActivity screen = upload(".gif", 1000);
        await(() -> dialogText().contains("ErrorCode : 2004"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.button_finish), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void cancelShowsCancelledAndKioskKeepsNothing() throws Exception {
        // The middle photo is the pipe, so the upload stalls there and the cancel arrives
        // mid-transfer.
        UploadStatusActivity screen = upload(".jpg", 1000, PIPE, 1000);
        screen.findViewById(R.id.btnCancel).performClick();
        // the pipe's reader may never come once the cancel is seen, so its writer opens aside
        String pipe = ((AppBase) app).getSelectImageList().get(1);
        // Opening a FIFO for writing blocks until a reader opens it. The thread is a daemon so a
        // reader that never comes cannot keep the JVM alive.
        Thread release = new Thread(() -> {
            try {
                new FileOutputStream(pipe).close();
            } catch (IOException ignored) {
            }
        });
        release.setDaemon(true);
        release.start();
        await(() -> dialogText().equals(app.getString(R.string.upload_cancel)));
        // Closed and nulled here so the folder is checked after the server stops and stopKiosk
        // does not close it again.
        kiosk.close();
        kiosk = null;
        assertEquals(0, folder.list().length);
    }
}
