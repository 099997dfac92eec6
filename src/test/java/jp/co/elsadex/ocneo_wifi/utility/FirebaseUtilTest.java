/*
 * Pins FirebaseUtil's version handling. convertAppVersion strips letters and hyphens, leaving only
 * the numeric dotted form. compareVersion compares the dot-separated parts as numbers and returns
 * -1, 0 or 1.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The version rules the update check rests on. */
public class FirebaseUtilTest {

    @Test
    public void convertAppVersionDropsLettersAndHyphens() {
        assertEquals("3.1.8", FirebaseUtil.convertAppVersion("3.1.8"));
        assertEquals("3.1.8", FirebaseUtil.convertAppVersion("3.1.8-debug"));
        assertEquals("3.1.8", FirebaseUtil.convertAppVersion("v3.1.8"));
    }

    @Test
    public void compareVersionComparesNumbersPartByPart() {
        // Numerically 8 < 10, although comparing the strings would put "10" first.
        assertEquals(-1, FirebaseUtil.compareVersion("3.1.8", "3.1.10"));
        assertEquals(1, FirebaseUtil.compareVersion("3.2", "3.1.9"));
        // A missing part counts as 0, so "3.1" equals "3.1.0".
        assertEquals(0, FirebaseUtil.compareVersion("3.1", "3.1.0"));
        assertEquals(-1, FirebaseUtil.compareVersion("9", "15"));
        // 15 = 15, then 0 is taken for the missing part of "15", and 1 > 0 gives 1.
        assertEquals(1, FirebaseUtil.compareVersion("15.0.1", "15"));
    }

    @Test(expected = NumberFormatException.class)
    public void compareVersionRejectsNonNumericPart() {
        // "x" fails Integer-style parsing, and the exception reaches the caller unhandled.
        FirebaseUtil.compareVersion("3.1.8", "3.1.x");
    }
}
