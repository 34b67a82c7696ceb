/*
 * Checks the size text the progress screen shows, for zero and for values that stay in bytes,
 * become KB or become MB.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileExtensionsTest {

    @Test
    public void theProgressScreenFormatsSizes() {
        assertEquals("0", FileExtensions.formatSize(0));
        // 1000 is below 1024, so it stays in bytes, printed with a thousands separator.
        assertEquals("1,000 B", FileExtensions.formatSize(1000));
        // 1536 is 1.5 × 1024, so it is shown as 1.5 KB.
        assertEquals("1.5 KB", FileExtensions.formatSize(1536));
        assertEquals("2 MB", FileExtensions.formatSize(2L * 1024 * 1024));
    }
}
