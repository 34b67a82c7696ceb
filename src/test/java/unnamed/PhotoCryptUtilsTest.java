package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoCryptUtilsTest {

    @Test
    public void theStoredPasswordUnlocksTheCipherAndAnUnreadableKeyFileIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] stored = AesCipher.getDefault().encryptString("my password");
        PhotoCryptUtils.writeFile(context, "uskltda", stored);
        PhotoCryptUtils.setCachedKey(null);
        assertEquals("my password", PhotoCryptUtils.loadKey(context));
        byte[] media = AesCipher.instance.encryptBytes(new byte[] {1, 2, 3});
        AesCipher.init("my password");
        assertArrayEquals(new byte[] {1, 2, 3}, AesCipher.instance.decryptBytes(media));

        PhotoCryptUtils.writeFile(context, "uskltda", "not a key file!!".getBytes("UTF-8"));
        PhotoCryptUtils.setCachedKey(null);
        assertNull(PhotoCryptUtils.loadKey(context));
        assertFalse(new File(context.getFilesDir(), "uskltda").exists());
    }
}
