/*
 * Checks that ImageUtil.checkImagePixel accepts an image only when it decodes and both sides are
 * at least 120 pixels. The helper check writes a w by h PNG into the app's files folder and passes
 * its path.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import jp.co.elsadex.ocneo_wifi.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    private boolean check(int w, int h) throws Exception {
        // The file name carries the size, as in "119x400.png", so each case writes its own file.
        return ImageUtil.checkImagePixel(MediaHost.image(dir, w + "x" + h + ".png", w, h, 0).getPath());
    }

    @Test
    public void bothSidesMustReach120PixelsAndFileMustDecode() throws Exception {
        // Exactly 120 on both sides is the smallest size accepted.
        assertTrue(check(120, 120));
        // A side of 119 fails even when the other side is much larger.
        assertFalse(check(119, 400));
        assertFalse(check(400, 119));
        // A path with no file behind it cannot decode, so the result is false.
        assertFalse(ImageUtil.checkImagePixel(new File(dir, "missing.png").getPath()));
    }
}
