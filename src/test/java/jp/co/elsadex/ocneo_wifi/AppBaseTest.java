package jp.co.elsadex.ocneo_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J17 crash report and the debug build's log file. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {

    @Test
    public void crashReportReachesCrashlyticsAndDebugLog() throws Exception {
        AppBase app = (AppBase) RuntimeEnvironment.getApplication();
        IOException fault = new IOException("copy of picked photo failed");
        app.sendCrashReport(fault, 6001);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals(6001, crashlytics.getCustomKeys().get("errorCd"));
        assertSame(fault, crashlytics.getLastRecordedException());
        String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "debug_log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("6001") && log.contains("copy of picked photo failed"));
    }
}
