package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import br.com.ralvofen.picturesprotectorlimited.exception.CryptoException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    @Test
    public void bytesComeBackOnlyUnderTheKeyTheyWereProtectedWith() throws Exception {
        byte[] plain = "thumbnail bytes".getBytes("UTF-8");
        AesCipher.init("one");
        byte[] encrypted = AesCipher.instance.encryptBytes(plain);
        assertArrayEquals(plain, AesCipher.instance.decryptBytes(encrypted));
        AesCipher.init("two");
        try {
            AesCipher.instance.decryptBytes(encrypted);
            fail("decrypted under another key");
        } catch (CryptoException expected) {
        }
    }
}
