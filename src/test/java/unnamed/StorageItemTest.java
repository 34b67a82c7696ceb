package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageItemTest {

    @Test
    public void rootsComeInOrderAndOnlyCheckedOriginsAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        List<StorageItem> roots = StorageItem.listRoots(context);
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, roots.get(i).type);
        }
        StorageItem folder = new StorageItem(context, new File("/storage/pictures"));
        folder.checked = true;
        roots.get(0).checked = true;
        AppPrefs.setInvisibleOrigins(context, Arrays.asList(roots.get(0), roots.get(1), folder));
        assertEquals(Arrays.asList(roots.get(0), folder), AppPrefs.getInvisibleOrigins(context));
    }
}
