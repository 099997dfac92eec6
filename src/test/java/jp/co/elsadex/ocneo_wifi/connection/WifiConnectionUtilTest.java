/*
 * WifiConnectionUtil.checkErrorCode builds the text shown for a failure code. Every code except
 * 999 yields its message, then "\nErrorCode : " with the code, then a newline and the detail. Code
 * 999 yields the cancel message alone, with no code or detail.
 */
package jp.co.elsadex.ocneo_wifi.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error code to message rule (SDK 35). */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionUtilTest {

    @Test
    public void messageCarriesCodeAndDetailExceptForCancel() {
        // The detail "x" is dropped for a cancel.
        assertEquals(WifiIConstants.MESSAGE_UPLOAD_CANCELED, WifiConnectionUtil.checkErrorCode(999, "x"));
        assertEquals(WifiIConstants.ERROR_MESSAGE_TIMEOUT_ERROR + "\nErrorCode : 998\nx", WifiConnectionUtil.checkErrorCode(998, "x"));
        assertEquals(WifiIConstants.ERROR_MESSAGE_WIFI_CONNECTION_ERROR_Q + "\nErrorCode : 1100\nx", WifiConnectionUtil.checkErrorCode(1100, "x"));
        // For code 2004 the kiosk's answer is an extension it does not accept, mapped here to the
        // image-not-found text.
        assertEquals(WifiIConstants.ERROR_MESSAGE_IMAGE_NOT_FOUND + "\nErrorCode : 2004\nx", WifiConnectionUtil.checkErrorCode(2004, "x"));
        // codes with no case of their own
        assertEquals(WifiIConstants.ERROR_MESSAGE_UPLOAD_RETRY + "\nErrorCode : 1008\nx", WifiConnectionUtil.checkErrorCode(1008, "x"));
    }

    @Test
    public void refusedGroupsSplitByVersion() {
        // from Android 10: 3021-3024 take the 3024 text, 3020/3001/3004/1004/1005 the general one
        assertEquals(WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED_3024 + "\nErrorCode : 3023\n", WifiConnectionUtil.checkErrorCode(3023, ""));
        assertEquals(WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED + "\nErrorCode : 3001\n", WifiConnectionUtil.checkErrorCode(3001, ""));
        // Code 3026 lies outside both listed groups, yet it still gets the general refused text.
        assertEquals(WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED + "\nErrorCode : 3026\n", WifiConnectionUtil.checkErrorCode(3026, ""));
    }
}
