/*
 * Walks the app's start-up from the manifest's launcher intent: DispatchActivity, then the
 * StartAppActivity splash with its memory check and permission request, then
 * SelectImageListActivity. setAvailableMemory drives the memory-warning branch, and the main
 * looper is idled in measured steps to bound the splash delay. The last test checks that
 * DispatchActivity reopens whichever screen AppBase recorded as being on top.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.R;

/** Launch and resume route, from the launcher activity of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent launcherIntent() {
        // The launch intent comes from the manifest, so null means no launcher activity is
        // declared.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(intent);
        return intent;
    }

    private void setAvailableMemory(long bytes) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = bytes;
        // The shadow memory info decides whether StartAppActivity warns: Long.MAX_VALUE / 2 avoids
        // the warning and 0 triggers it.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void launchGoesThroughSplashToPhotoScreen() {
        setAvailableMemory(Long.MAX_VALUE / 2);
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class, launcherIntent()).setup().get();
        Intent splash = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(StartAppActivity.class.getName(), splash.getComponent().getClassName());

        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class, splash).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 実行時パーミッションの要求
        String[] requested = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(requested).contains(Manifest.permission.READ_MEDIA_IMAGES));
        // Robolectric records the permission request as a started activity with this action, and
        // reading it here consumes it before the later check for the next screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        start.onRequestPermissionsResult(0, requested, new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant the splash waits: nothing has started at 1400 ms, but the photo screen
        // has started by 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SelectImageListActivity.class.getName(), next.getComponent().getClassName());
        // The application_start extra is set only on this route from the splash.
        assertTrue(next.getBooleanExtra("application_start", false));

        // 写真画面: 長押しガイドのトースト
        Robolectric.buildActivity(SelectImageListActivity.class, next).create();
        // create() alone is enough for the guide toast to be shown.
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.toast_view);
        assertEquals(context.getString(R.string.msg_long_tap_guide), text.getText().toString());
    }

    @Test
    public void lowMemoryWarningComesBeforePermissionRequest() {
        setAvailableMemory(0);

        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.msg_warn_memory), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(start).getLastRequestedPermission());
        dialog.onBackPressed(); // back does not dismiss the warning, so the start cannot get stuck
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // Only the positive button moves on, and then the permission request is made.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(start).getLastRequestedPermission());
    }

    @Test
    public void resumeReopensRecordedScreen() {
        AppBase appBase = (AppBase) context;
        String[] screens = {
                SelectImageListActivity.class.getName(),
                AuthenticationActivity.class.getName(),
                UploadStatusActivity.class.getName()};
        for (String screen : screens) {
            // For each recorded class name, DispatchActivity must start exactly that class; the
            // three screens are covered in turn.
            appBase.setTopActivityHistory(screen);
            DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class, launcherIntent()).setup().get();
            assertEquals(screen, shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
