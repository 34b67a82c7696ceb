package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;

/** The side files of a saved capture (job 9). */
@RunWith(RobolectricTestRunner.class)
public class CameraRecorderTest {

    @Test
    public void screenImageOnlyForLargeFiles() throws Exception {
        AppState.reset();
        // Saved at start by the launcher.
        PhotoCryptUtils.saveScreenSize(800);
        byte[] picture = BitmapRotator.compressToJpeg(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        CameraRecorder recorder = new CameraRecorder(RuntimeEnvironment.getApplication(), new Handler(), null, null);
        for (int size : new int[] {picture.length, 1024 * 1024}) {
            AlbumFile file = new AlbumFile(FileExtensions.writeFile(PhotoCryptUtils.getRootDir().getPath(), size + ".jpg", Arrays.copyOf(picture, size)));
            new ThumbnailSaver(recorder, picture, file).run();
            assertTrue(file.getThumbnailFile().exists());
            assertEquals(size == 1024 * 1024, file.getScreenFile().exists());
        }
    }
}
