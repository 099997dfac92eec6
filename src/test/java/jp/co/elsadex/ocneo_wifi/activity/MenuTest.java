/*
 * Robolectric tests for the photo screen's menu. They cover opening and closing the menu, the
 * open-source licence dialog (checked against the asset file), the privacy and terms links sent to
 * a browser for each locale, and the notification screen, which downloads its images over https. A
 * URL stream handler factory is installed once for the whole JVM. It answers requests to one host
 * from the SERVED map and can hold each connection on the pending latch. Requests to any other
 * host go to the built-in handler. restore() runs after each test: it puts the locale back,
 * empties the map and releases any held connection.
 */
package jp.co.elsadex.ocneo_wifi.activity;

import static jp.co.elsadex.ocneo_wifi.MediaHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.elsadex.ocneo_wifi.AppIConstants;
import jp.co.elsadex.ocneo_wifi.MediaHost;
import jp.co.elsadex.ocneo_wifi.R;

/** Menu: licence, notification screen, privacy policy and terms. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** The vendor's image server: bytes served per URL; its host is unreachable when none are. */
    private static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();
    /**
     * URL.setURLStreamHandlerFactory throws an Error if it is called a second time in the same
     * JVM, so this static flag keeps later tests from installing the factory again.
     */
    private static boolean serverInstalled;
    /** While set, the vendor's host has not answered yet: connections wait for it (5 s at most). */
    private static volatile CountDownLatch pending;
    /**
     * Captured when the instance is created, so restore() can undo the Locale.setDefault calls the
     * tests make.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Installs the factory on first use only. Each test that needs the vendor host calls it
     * through startNotificationScreen before the screen makes any request.
     */
    private static void installVendorServer() throws IOException {
        if (serverInstalled) return;
        // Built before the factory exists, so this URL keeps the JDK's own https handler.
        // Resolving other URLs against it reuses that handler and avoids a loop back into this
        // factory.
        final URL plain = new URL("https://localhost/");
        // Returning null for any other protocol makes the JDK fall back to its default handler for
        // that protocol.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL u) throws IOException {
                // Any host other than the vendor's is re-parsed against plain and opened through
                // the built-in handler.
                if (!"app.vendor.example".equals(u.getHost())) return new URL(plain, u.toString()).openConnection();
                // Read into a local once, so restore() nulling the field between the check and the
                // await cannot cause a NullPointerException.
                CountDownLatch answer = pending;
                try {
                    // The result of await is ignored: after 5 s the connection carries on as if
                    // the host had answered.
                    if (answer != null) answer.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Looked up by the full URL string, so a key must match the requested URL exactly.
                final byte[] bytes = SERVED.get(u.toString());
                // With no bytes registered for the URL, the request fails the way a host that does
                // not answer would.
                if (bytes == null) throw new ConnectException("vendor server unreachable");
                // The connection does nothing on connect and has no headers; it only streams the
                // registered bytes.
                return new URLConnection(u) {
                    @Override public void connect() { }
                    @Override public InputStream getInputStream() { return new ByteArrayInputStream(bytes); }
                };
            }
        });
        serverInstalled = true;
    }

    @After
    public void restore() {
        // Releasing the latch lets any loader thread still waiting finish at once instead of
        // running 5 s into the next test. Clearing the field afterwards means later connections do
        // not wait.
        Locale.setDefault(locale);
        SERVED.clear();
        if (pending != null) pending.countDown();
        pending = null;
    }

    /**
     * Starts MediaHost, builds the photo screen through setup(), and returns only once
     * imageLoadThread is null again.
     */
    private SelectImageListActivity screen() {
        MediaHost.start();
        SelectImageListActivity screen = Robolectric.buildActivity(SelectImageListActivity.class).setup().get();
        await(() -> screen.imageLoadThread == null);
        return screen;
    }

    /**
     * Idling the main looper runs work the click posted (visibility changes, dialogs, started
     * activities) before the caller asserts.
     */
    private static void click(SelectImageListActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuShowsHidesAndOpensLicence() throws Exception {
        SelectImageListActivity screen = screen();
        View menu = screen.findViewById(R.id.menu_area);
        click(screen, R.id.button_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The locale is not set yet here, and the notification entry is hidden.
        // startNotificationScreen finds it visible with Locale.JAPAN.
        assertEquals(View.GONE, screen.findViewById(R.id.button_notification).getVisibility());
        click(screen, R.id.button_menu_close);
        assertEquals(View.GONE, menu.getVisibility());

        click(screen, R.id.button_menu);
        click(screen, R.id.button_oss_license);
        // Choosing the licence also closes the menu.
        assertEquals(View.GONE, menu.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a ScrollView whose first child is the TextView holding the licence.
        TextView text = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        String licence = new String(Files.readAllBytes(Paths.get("src/main/assets/oss_license.txt")), StandardCharsets.UTF_8);
        assertEquals(licence, text.getText().toString());
    }

    @Test
    public void privacyAndTermsOpenInBrowserByLocale() throws Exception {
        // Registering a browser activity for VIEW/DEFAULT with the https scheme gives the link
        // intents something to resolve to. The test then checks that the terms intent is addressed
        // to this package.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter);
        // Each row holds a language, then the expected privacy URL, then the expected terms URL.
        String[][] cases = {
                {"en", "https://www.vendor.example/apps/photoprint-en/privacy/", "https://www.vendor.example/apps/photoprint-en/terms/"},
                {"ja", "https://www.vendor.example/apps/photoprint/privacy/", "https://www.vendor.example/apps/photoprint/terms/"}};
        for (String[] c : cases) {
            // Set before the screen is built, so the screen picks that language's links.
            Locale.setDefault(new Locale(c[0]));
            SelectImageListActivity screen = screen();
            click(screen, R.id.button_privacy);
            // getNextStartedActivity removes the intent it returns, so each call yields the intent
            // started by the click just before it.
            Intent privacy = shadowOf(screen).getNextStartedActivity();
            click(screen, R.id.button_terms);
            Intent terms = shadowOf(screen).getNextStartedActivity();
            assertEquals(c[1], privacy.getDataString());
            assertEquals(c[2], terms.getDataString());
            assertEquals(Intent.ACTION_VIEW, terms.getAction());
            assertEquals(browser.getPackageName(), terms.getPackage());
        }
    }

    /**
     * Returns the controller after setup() without waiting for the image load, so callers can
     * still drive the lifecycle or cancel the wait dialog.
     */
    private ActivityController<NotificationActivity> startNotificationScreen() throws Exception {
        installVendorServer();
        Locale.setDefault(Locale.JAPAN);
        SelectImageListActivity screen = screen();
        click(screen, R.id.button_menu);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_notification).getVisibility());
        click(screen, R.id.button_notification);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        // The intent started by the menu is reused, so the notification screen receives the same
        // extras as in the app.
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup();
    }

    private NotificationActivity openNotificationScreen() throws Exception {
        NotificationActivity notification = startNotificationScreen().get();
        // After setup() the latest alert dialog is the wait circle shown while loading. Once it
        // hides, the load has finished.
        AlertDialog waitCircle = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !waitCircle.isShowing());
        return notification;
    }

    @Test
    public void notificationScreenShowsTheVendorsImages() throws Exception {
        // Every notification URL is given the same 40x20 PNG.
        for (String url : AppIConstants.Notification.URL) SERVED.put(url, MediaHost.bytes(40, 20, "png"));
        NotificationActivity notification = openNotificationScreen();
        for (int id : new int[] {R.id.notification_image01, R.id.notification_image02, R.id.notification_image03}) {
            ImageView image = notification.findViewById(id);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
        }
        // INVISIBLE, not GONE, when images are shown.
        assertEquals(View.INVISIBLE, notification.findViewById(R.id.no_notification_text).getVisibility());
    }

    @Test
    public void notificationScreenSaysNoNotificationWhenServerUnreachable() throws Exception {
        // SERVED is empty, so every request to the vendor host throws ConnectException.
        NotificationActivity notification = openNotificationScreen();
        assertEquals(View.VISIBLE, notification.findViewById(R.id.no_notification_text).getVisibility());
    }

    @Test
    public void leavingWhileTheServerHasNotAnsweredDoesNotFreezeTheScreen() throws Exception {
        // A count of 1 holds every vendor connection until restore() releases it or 5 s pass.
        pending = new CountDownLatch(1);
        NotificationActivity notification = startNotificationScreen().get();
        long start = System.nanoTime();
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back on the wait circle closes the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notification.isFinishing());
        // The 2 s bound is shorter than the 5 s the held connection waits, so finishing must not
        // wait for the request.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
    }

    @Test
    public void pauseAndResumeWhileLoadingLeavesNoWaitCircle() throws Exception {
        // The load is held open while the screen pauses and resumes, then the images are served
        // and released.
        pending = new CountDownLatch(1);
        ActivityController<NotificationActivity> notification = startNotificationScreen();
        notification.pause().resume();
        // The bytes are registered before countDown, so the released connections find them.
        for (String url : AppIConstants.Notification.URL) SERVED.put(url, MediaHost.bytes(40, 20, "png"));
        pending.countDown();
        // Checks every dialog shown so far, so a wait circle shown again on resume must also be
        // closed.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ImageView image = notification.get().findViewById(R.id.notification_image01);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }
}
