/*
 * Runs the saver for a saved capture's side files directly on a large album file and expects both
 * a thumbnail and a screen image. The screen size is saved first because, in the app, the launcher
 * saves it at start before any capture.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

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
        byte[] picture = AppState.jpeg(400, 300);
        CameraRecorder recorder = new CameraRecorder(RuntimeEnvironment.getApplication(), new Handler(), null, null);
        // A small one has none: CameraJobsTest.
        AlbumFile file = new AlbumFile(FileExtensions.writeFile(PhotoCryptUtils.getRootDir().getPath(), "a.jpg", Arrays.copyOf(picture, 1024 * 1024)));
        // run() is called directly, so the side files exist as soon as it returns.
        new ThumbnailSaver(recorder, picture, file).run();
        assertTrue(file.getThumbnailFile().exists() && file.getScreenFile().exists());
    }
}
