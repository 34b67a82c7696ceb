/*
 * Drives the four home-screen camera widget providers through Robolectric's AppWidgetManager
 * shadow. Each test creates a widget, reads its inflated views, and taps its button to capture the
 * WidgetService intent that the tap starts. It then runs that service with a ServiceController and
 * feeds it a preview surface, because the capture starts only once the surface appears. The test
 * waits through AppState until the service stops itself or exposes its video file. Icons are
 * compared by the drawable resource they were created from, which is how the ON and OFF states are
 * told apart.
 */
package br.com.ralvofen.picturesprotectorlimited.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.service.WidgetService;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;

import unnamed.AesCipher;
import unnamed.AppPrefs;
import unnamed.FileExtensions;
import unnamed.PhotoCryptUtils;

/** Jobs 48-51 (and 58 through them): the home-screen camera widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private Application app;
    private AppWidgetManager manager;

    /**
     * Resetting AppState first keeps a password, toast or file left by an earlier test from
     * changing the outcome.
     */
    @Before
    public void setUp() {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Each provider shows its configuration's label and OFF icon; a tap starts WidgetService for its type. */
    @Test
    @SuppressWarnings("unchecked")
    public void widgetsShowTheirConfigurationAndATapStartsTheService() throws Exception {
        // The order matters: provider i is expected to use CameraType.values()[4 + i], so
        // RecordVideoFrontWidget, the last one, maps to CAMERA_7.
        Class<?>[] providers = {TakePictureBackWidget.class, TakePictureFrontWidget.class, RecordVideoBackWidget.class, RecordVideoFrontWidget.class};
        int id = 0;
        for (int i = 0; i < 4; i++) {
            CameraType type = CameraType.values()[4 + i];
            // id keeps the last widget created, the front-video one, which the checks after the
            // loop use.
            id = shadowOf(manager).createWidget((Class) providers[i], R.layout.widget_camera);
            // The user renames the widget; the update broadcast shows it.
            AppPrefs.setCameraButtonLabel(app, type, "label " + i);
            update(providers[i], id);
            assertEquals("label " + i, ((TextView) view(id, R.id.widget_text)).getText().toString());
            // The first two providers take pictures and the last two record, which decides the
            // expected OFF icon.
            assertEquals(i < 2 ? R.drawable.ic_take_picture_app_big : R.drawable.ic_record_app_big, icon(id));
            Intent started = tap(id);
            assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
            assertEquals(type.name(), started.getAction());
            // The extra carries the type's position in CameraType.values(), for example 7 for the
            // front-video widget.
            assertEquals(4 + i, started.getIntExtra("PARAM_CAMERA_TYPE", -1));
        }
        // The camera screen's hand-over (its front video, CAMERA_3) leaves the front-video widget as it is.
        start(new Intent(app, WidgetService.class).putExtra("PARAM_CAMERA_TYPE", 3));
        assertEquals("label 3", ((TextView) view(id, R.id.widget_text)).getText().toString());
        assertEquals(CameraType.CAMERA_7.name(), tap(id).getAction());
    }

    /** Job 48: a tap takes a protected picture with the back camera, no screen; with no password it fails with an error. */
    @Test
    public void pictureWidgetTakesAProtectedPicture() throws Exception {
        // A default CameraInfo faces back, so camera 0 stands for the back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        int id = shadowOf(manager).createWidget(TakePictureBackWidget.class, R.layout.widget_camera);
        takePicture(id);
        // With no password stored, nothing encrypted is saved and the error toast is shown
        // instead.
        assertEquals(0, PhotoCryptUtils.getRootDir().listFiles((d, name) -> name.endsWith(".jpg.ptc")).length);
        assertEquals(app.getString(R.string.error_camera), AppState.toast());

        AppState.storePassword("secret");
        takePicture(id);
        File[] saved = PhotoCryptUtils.getRootDir().listFiles((d, name) -> name.endsWith(".jpg.ptc"));
        assertEquals(1, saved.length);
        // The saved file must decrypt to a JPEG, whose first byte is 0xFF.
        byte[] jpeg = AesCipher.instance.decryptBytes(FileExtensions.readBytes(saved[0]));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals(R.drawable.ic_take_picture_app_big, icon(id));
        // No overlay view remains once the capture is over.
        assertTrue(overlays().getViews().isEmpty());
    }

    /** A tap, and the capture until the service stops; the icon shows ON meanwhile. */
    private void takePicture(int id) throws Exception {
        // start() must run before preview(), because the overlay whose surface preview() shows
        // exists only after the service has added it.
        final ServiceController<WidgetService> service = start(tap(id));
        assertEquals(R.drawable.ic_take_picture_selected_app_big, icon(id));
        preview();
        AppState.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** Job 51: a tap starts a hidden front-camera recording, the next tap stops it and the video is saved protected. */
    @Test
    public void videoWidgetRecordsUntilTheNextTap() throws Exception {
        AppState.storePassword("secret");
        Camera.CameraInfo front = new Camera.CameraInfo();
        // Registered as camera 1, so the front-video widget opens this one.
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        // A camcorder profile for camera 1 gives the recorder a profile to use for the front
        // camera.
        ShadowCamcorderProfile.addProfile(1, 0, ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 2000000, 30, 320, 240, 2, 64000, 44100, 1));
        final int id = shadowOf(manager).createWidget(RecordVideoFrontWidget.class, R.layout.widget_camera);
        final ServiceController<WidgetService> service = start(tap(id));
        preview();
        // The recording has begun once the service reports a video file.
        AppState.waitFor(() -> AppState.videoFile(service) != null);
        assertEquals(R.drawable.ic_stop_camera_action_app_big, icon(id));
        // What the media recorder writes.
        File video = AppState.videoFile(service);
        FileExtensions.writeFile(video.getParent(), video.getName(), "video".getBytes());
        // The second tap goes to the same running service as start id 2, which stops the
        // recording.
        service.withIntent(tap(id)).startCommand(0, 2);
        AppState.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        File[] saved = PhotoCryptUtils.getRootDir().listFiles((d, name) -> name.endsWith(".mp4.ptc"));
        assertEquals(1, saved.length);
        // The saved .mp4.ptc file must decrypt to exactly the bytes written in place of the
        // recorder's output.
        assertEquals("video", new String(AesCipher.instance.decryptBytes(FileExtensions.readBytes(saved[0]))));
        assertEquals(R.drawable.ic_record_app_big, icon(id));
    }

    /** The home screen's update broadcast to one provider. */
    private void update(Class<?> provider, int id) throws Exception {
        ((AppWidgetProvider) provider.newInstance()).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    }

    /**
     * The shadow keeps the view inflated for each widget id, so the same view reflects later
     * updates.
     */
    private View view(int widgetId, int viewId) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
    }

    /**
     * Reads the resource id the button's drawable was created from, which tells the ON and OFF
     * icons apart.
     */
    private int icon(int widgetId) {
        return shadowOf(((ImageView) view(widgetId, R.id.widget_button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The click sends the button's pending intent, and the shadow records the service that intent
     * started; the result is null if nothing was started.
     */
    private Intent tap(int widgetId) {
        view(widgetId, R.id.widget_button).performClick();
        return shadowOf(app).getNextStartedService();
    }

    private ServiceController<WidgetService> start(Intent intent) {
        // Calls onCreate and then onStartCommand with start id 1.
        return Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1);
    }

    private ShadowWindowManagerImpl overlays() {
        // The window manager shadow lists the views added to it, and the service's overlay is
        // among them.
        return Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    /** The overlay's surface appears: the preview starts and the capture follows. */
    private void preview() {
        // Takes the first overlay view and gives it a 640x480 surface, which starts the preview
        // and then the capture.
        AppState.showSurface(overlays().getViews().get(0), 640, 480);
    }
}
