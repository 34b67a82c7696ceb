/*
 * Checks how a camera configuration picks a recording resolution from a hand-made list of sizes in
 * no particular order, including a saved position that is out of range and the demo default.
 */
package br.com.ralvofen.picturesprotectorlimited.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Camera;

import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigurationTest {

    /** The resolution rule (L7) on sizes the camera shadow does not offer: sorted, capped, held to the list. */
    @Test
    public void theLimitedEditionRecordsAt640x480AtMost() {
        Context context = RuntimeEnvironment.getApplication();
        // Camera.Size is an inner class, so a Camera instance is needed only to build the sizes;
        // it is released at the end.
        Camera camera = Camera.open();
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(320, 240),
                camera.new Size(1920, 1080), camera.new Size(640, 480), camera.new Size(1280, 720));
        CameraConfiguration configuration = CameraConfiguration.getCameraConfiguration(context, CameraType.CAMERA_0);
        // Position 0 is expected to give the 640-wide size, so the larger sizes in the list are
        // never offered.
        configuration.setPosResolution(0);
        assertEquals(640, configuration.getCameraResolution(context, sizes).width);
        configuration.setPosResolution(9);
        // The out-of-range position 9 comes back as 3, the last index of the four-entry list.
        assertEquals(3, configuration.getCameraResolutionPosition(context, sizes));
        // Only 320x240 and 1920x1080 are offered here, and index 1 is expected as the demo
        // default.
        assertEquals(1, CameraConfiguration.getCameraResolutionDemoDefault(sizes.subList(0, 2)));
        camera.release();
    }
}
