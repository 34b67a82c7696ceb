package br.com.ralvofen.picturesprotectorlimited.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;

import br.com.ralvofen.picturesprotectorlimited.model.Interval.TimeUnit;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigurationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCommittedConfigurationIsLoadedBackForItsOwnTypeOnly() {
        for (CameraConfiguration c : CameraConfiguration.listCameraConfigurations(context)) {
            assertEquals(c.getCameraType(), CameraConfiguration.getCameraConfiguration(context, c.isWidget(),
                    c.getCameraNumber(), c.getCameraRecordType()).getCameraType());
        }
        CameraConfiguration video = CameraConfiguration.getCameraConfiguration(context, CameraType.CAMERA_7);
        video.setFlashMode("off");
        video.setFocusMode("fixed");
        video.setProtected(false);
        video.setInvisible(true);
        video.setVibrate(false);
        video.setButtonLabel("rec");
        video.setNumberShots(7);
        video.setDuration(new Interval(2, TimeUnit.MINUTE));
        video.commit(context);

        CameraConfiguration back = CameraConfiguration.listCameraConfigurations(context).get(7);
        assertEquals("off", back.getFlashMode());
        assertEquals("fixed", back.getFocusMode());
        assertFalse(back.isProtected() || back.isVibrate());
        assertTrue(back.isInvisible());
        assertEquals("rec", back.getButtonLabel());
        assertEquals(7, back.getNumberShots());
        assertEquals(2, back.getDuration().number);
        assertEquals(TimeUnit.MINUTE, back.getDuration().unit);
        CameraConfiguration other = CameraConfiguration.getCameraConfiguration(context, CameraType.CAMERA_3);
        assertTrue(other.isProtected() && !other.isInvisible());
        assertEquals(0, other.getDuration().number);
    }

    @Test
    public void theLimitedEditionRecordsAt640x480AtMost() {
        Camera camera = Camera.open();
        List<Camera.Size> sizes = new ArrayList<Camera.Size>(Arrays.asList(camera.new Size(320, 240),
                camera.new Size(1920, 1080), camera.new Size(640, 480), camera.new Size(1280, 720)));
        CameraConfiguration configuration = CameraConfiguration.getCameraConfiguration(context, CameraType.CAMERA_0);
        configuration.setPosResolution(0);
        assertEquals(640, configuration.getCameraResolution(context, sizes).width);
        assertEquals(1920, sizes.get(0).width);
        assertEquals(2, CameraConfiguration.getCameraResolutionDemoDefault(sizes));
        configuration.setPosResolution(9);
        assertEquals(3, configuration.getCameraResolutionPosition(context, sizes));
        assertEquals(1, CameraConfiguration.getCameraResolutionDemoDefault(sizes.subList(0, 2)));
        camera.release();
    }
}
