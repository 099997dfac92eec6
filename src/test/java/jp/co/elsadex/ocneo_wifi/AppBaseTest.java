/*
 * Robolectric tests of the application class: the selected-image list, the low-pixel list, and
 * sendCrashReport. sendCrashReport is expected to log both to the FirebaseCrashlytics tag and to
 * the debug build's log file.
 */
package jp.co.elsadex.ocneo_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Selection and low-pixel lists, and the crash report with the debug build's log file. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {
    /**
     * Robolectric creates the application named in the manifest, which these tests take to be
     * AppBase.
     */
    private final AppBase app = (AppBase) RuntimeEnvironment.getApplication();

    @Test
    public void selectionIsKeptUntilCleared() {
        // The second path holds a space and quotes, to show that paths are kept exactly as given.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("/d/a.jpg", "/d/b \"x\".jpg"));
        app.setSelectImageList(urls);
        assertEquals(urls, app.getSelectImageList());
        // clear is expected to report true and leave an empty list rather than null.
        assertTrue(app.clearSelectImageList());
        assertTrue(app.getSelectImageList().isEmpty());
    }

    @Test
    public void lowPixelListDropsPhotosPassingTheCheckOnlyOnFirstRead() throws Exception {
        File dir = app.getFilesDir();
        List<String> urls = Arrays.asList(MediaHost.image(dir, "small.png", 100, 100, 0).getPath(),
                MediaHost.image(dir, "fine.png", 120, 120, 0).getPath());
        // The first read keeps only small.png, so fine.png is the one that passes the pixel check
        // and is dropped; after the same list is set again, the read returns both.
        app.setLowPixelImageList(urls);
        assertEquals(urls.subList(0, 1), app.getLowPixelImageList());
        app.setLowPixelImageList(urls);
        assertEquals(urls, app.getLowPixelImageList());
    }

    @Test
    public void crashReportReachesCrashlyticsAndDebugLog() throws Exception {
        IOException fault = new IOException("copy of picked photo failed");
        app.sendCrashReport(fault, 6001);

        // Matched by the same exception object and by a message carrying the error code.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(l -> l.throwable == fault && l.msg.contains("errorCd=6001")));
        // This is the file FileLoggingTree writes in the external files folder; it is passed as
        // the failure message below, so a mismatch shows its content.
        String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "debug_log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("6001") && log.contains("copy of picked photo failed"));
    }
}
