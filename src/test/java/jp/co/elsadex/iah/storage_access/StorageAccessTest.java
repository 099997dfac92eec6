package jp.co.elsadex.iah.storage_access;

import static jp.co.elsadex.ocneo_wifi.MediaHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.ocneo_wifi.MediaHost;

@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    @Test
    public void listsNewestFirstAndEnablesOnlyAcceptedExtensions() throws Exception {
        File dir = new File(MediaHost.start(), "cam");
        long t = 1700000000000L;
        image(dir, "old.png", 10, 10, t - 2000);
        image(dir, "new.JPG", 10, 10, t);
        image(dir, "mid.gif", 10, 10, t - 1000);
        StorageAccess sa = new StorageAccess(RuntimeEnvironment.getApplication());
        ArrayList<Photo> list = sa.getStorageImageList(false);
        StringBuilder s = new StringBuilder();
        for (Photo p : list) s.append(new File(p.getThumbnails()[0].getUrl()).getName()).append(p.getEnabled() ? "+ " : "- ");
        assertEquals("new.JPG+ mid.gif- old.png+ ", s.toString());
        assertFalse(sa.CheckMIMEType("/x/photojpg"));
    }
}
