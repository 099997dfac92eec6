package jp.co.elsadex.ocneo_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {
    private final AppBase app = (AppBase) RuntimeEnvironment.getApplication();

    @Test
    public void selectionIsKeptUntilCleared() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("/d/a.jpg", "/d/b \"x\".jpg"));
        app.setSelectImageList(urls);
        assertEquals(urls, app.getSelectImageList());
        assertTrue(app.clearSelectImageList());
        assertTrue(app.getSelectImageList().isEmpty());
    }

    @Test
    public void lowPixelListDropsPhotosPassingTheCheckOnlyOnFirstRead() throws Exception {
        File dir = app.getFilesDir();
        List<String> urls = Arrays.asList(MediaHost.image(dir, "small.png", 100, 100, 0).getPath(),
                MediaHost.image(dir, "fine.png", 120, 120, 0).getPath());
        app.setLowPixelImageList(urls);
        assertEquals(urls.subList(0, 1), app.getLowPixelImageList());
        app.setLowPixelImageList(urls);
        assertEquals(urls, app.getLowPixelImageList());
    }
}
