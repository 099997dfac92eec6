/*
 * Tests the update prompt on the photo screen. They set FirebaseRemoteConfig defaults for five
 * keys before the screen is built, then check the dialog's text and buttons and whether the photo
 * load starts. A forced update's positive button opens the store link and finishes the screen, the
 * non-forced "later" button goes on to load, and empty values show no prompt. After each test the
 * keys are reset to empty strings.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import static jp.co.elsadex.ocneo_wifi.MediaHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import jp.co.elsadex.ocneo_wifi.MediaHost;
import jp.co.elsadex.ocneo_wifi.R;

/** Update check on the photo screen, with Remote Config values set as the console would. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * console() matches values to these keys by index, so their order sets the meaning of each
     * argument.
     */
    private static final String[] KEYS = {"update_required_flag", "update_force_flag",
            "update_newest_version", "update_support_os_version", "update_store_url"};
    private static final String STORE = "https://store.example/details?id=jp.co.elsadex.ocneo_wifi";
    { MediaHost.start(); }
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Needs at least as many values as KEYS. The task returned by setDefaultsAsync is not awaited.
     */
    private static void console(String... values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < KEYS.length; i++) map.put(KEYS[i], values[i]);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(map);
    }

    @After
    public void clearConsole() {
        console("", "", "", "", "");
    }

    /**
     * The negative button reads cancel for a forced update and later otherwise. No load thread may
     * exist while the prompt is up.
     */
    private AlertDialog updateDialog(SelectImageListActivity screen, int negativeText) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.update_alert_message), shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(negativeText), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(screen.imageLoadThread);
        return dialog;
    }

    @Test
    public void forcedUpdateOpensStoreAndExits() throws Exception {
        console("true", "true", "3.2.0", "8.0", STORE);
        SelectImageListActivity screen = Robolectric.buildActivity(SelectImageListActivity.class).setup().get();
        updateDialog(screen, R.string.update_cancel_btn).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE, shadowOf(screen).getNextStartedActivity().getDataString());
        // Finishing can come after the idle, so the test waits for it.
        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void laterLoadsThePhotos() throws Exception {
        console("true", "false", "3.1.9", "14", STORE);
        SelectImageListActivity screen = Robolectric.buildActivity(SelectImageListActivity.class).setup().get();
        updateDialog(screen, R.string.update_later_btn).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After "later" the load runs to completion, the calendar button is enabled and no
        // activity is started.
        await(() -> screen.imageLoadThread == null);
        assertTrue(screen.findViewById(R.id.button_calendar).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noValuesNoDialog() throws Exception {
        SelectImageListActivity screen = Robolectric.buildActivity(SelectImageListActivity.class).setup().get();
        await(() -> screen.imageLoadThread == null);
        assertTrue(screen.findViewById(R.id.button_calendar).isEnabled());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so dialogs without a message are
            // compared without an exception.
            if (dialog instanceof AlertDialog) assertNotEquals(context.getString(R.string.update_alert_message), String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
    }
}
