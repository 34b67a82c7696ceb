/*
 * Robolectric tests of the camera screen on the shadow camera. open() builds CameraActivity with
 * setup and gives its surface a 1280x720 size, which starts the preview. The tests drive it
 * through the start, stop, pause and resume buttons, the volume keys and the animated panel
 * buttons. Capture and recording run asynchronously, so the tests poll the controller's capturing
 * and recording flags through AppState.waitFor. Results are checked as files in the root directory
 * matched by suffix, as media scanner broadcasts, as AppPrefs values, and as the dialogs the
 * screen starts for result. The screen field keeps the controller from the most recent open, and
 * answer() and the background test drive its lifecycle through that field.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.ralvofen.picturesprotectorlimited.AppState;
import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;
import br.com.ralvofen.picturesprotectorlimited.service.WidgetService;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;

import unnamed.AesCipher;
import unnamed.AppPrefs;
import unnamed.FileExtensions;
import unnamed.PhotoCryptUtils;

/** Jobs 5-14: the secret camera on Robolectric's camera shadow. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    /**
     * Used to set device features, to write preferences before a screen opens, and to name the
     * service component.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each open(), so lifecycle calls always act on the screen opened last.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        AppState.reset();
        // Registers the back camera that every test opens unless it switches type or adds a
        // camera.
        AppState.backCamera();
    }

    @Test
    public void openCameraScreen() throws Exception {
        CameraActivity a = open();
        Camera.Parameters p = camera(a).getParameters();
        // The surface size given in open() was enough to start the preview.
        assertTrue(shadowOf(camera(a)).isPreviewing());
        // Back picture profile: flash auto, the demo's 640 x 480 cap, fixed focus without autofocus.
        assertEquals("auto", p.getFlashMode());
        assertEquals("640x480", p.getPictureSize().width + "x" + p.getPictureSize().height);
        assertEquals("fixed", p.getFocusMode());
        assertEquals("auto", p.getWhiteBalance());
        // The left label starts with the active configuration's name. The panel test builds on
        // this by appending status lines.
        assertEquals(CameraActivity.getController(a).configuration.getName(), AppState.text(a, R.id.leftNameLabel));
        assertTrue(shown(a, R.id.helpLabel));
        // First use: the information dialog (its answer: DialogActivityTest).
        assertEquals(message(a, R.string.info_camera), shadowOf(a).getNextStartedActivityForResult().intent.getCharSequenceExtra("PARAM_MESSAGE").toString());

        // A device without a camera: the message, and no camera controls.
        feature(PackageManager.FEATURE_CAMERA, false);
        // The feature flag stays off for the rest of the test, so this second open finds no
        // camera, shows the error and hides topControls.
        CameraActivity none = open();
        assertEquals(message(none, R.string.error_no_camera), AppState.toast());
        assertFalse(shown(none, R.id.topControls));
    }

    @Test
    public void takeSinglePictureProtected() throws Exception {
        feature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        // A password stored earlier and the app started again from the launcher: the key is not in memory yet.
        AppState.storePassword("secret");
        // MainActivity takes the launcher path. The camera is then opened with the intent it
        // started, not with a fresh one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppState.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        CameraActivity a = open(shadowOf(main).getNextStartedActivity());
        a.findViewById(R.id.startButton).performClick();
        // Focus first, then the shot.
        assertEquals(0, files(".ptc").size());
        // Reporting a successful focus to the camera's callback is what triggers the shot.
        shadowOf(camera(a)).invokeAutoFocusCallback(true, camera(a));
        captured(a);
        // single() also asserts that exactly one encrypted picture was written.
        File ptc = single(".jpg.ptc");
        // The password restores the picture: the limited edition re-encoded it as a JPEG through
        // the watermark (the shadow camera hands over an empty frame).
        assertFalse(jpeg(FileExtensions.readBytes(ptc)));
        // The stored bytes do not start with the JPEG marker, while the decrypted ones do, so the
        // file is encrypted on disk.
        assertTrue(jpeg(AesCipher.instance.decryptBytes(FileExtensions.readBytes(ptc))));
        // AlbumFile derives the paths of the thumbnail, orientation and screen side files from the
        // .ptc path.
        AlbumFile file = new AlbumFile(ptc);
        assertTrue(jpeg(AesCipher.instance.decryptBytes(FileExtensions.readBytes(file.getThumbnailFile()))));
        assertEquals("6", FileExtensions.readText(file.getOrientationFile()).trim());
        assertFalse(file.getScreenFile().exists());
        assertTrue(shown(a, R.id.thumbnailView));
        // The vibrator shadow records the length of the last vibration.
        assertEquals(500, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void storeInvisibleOrWithoutPassword() throws Exception {
        // The default profile is protected, and setUp stores no password, so saving the shot
        // fails.
        CameraActivity a = open();
        // Protected with no password: the error, no file.
        a.findViewById(R.id.startButton).performClick();
        captured(a);
        assertEquals(message(a, R.string.error_camera), AppState.toast());
        assertEquals(0, files(".ptc").size());
        // Invisible: a dot name that is not scanned.
        a.findViewById(R.id.protectButton).performClick();
        a.findViewById(R.id.startButton).performClick();
        captured(a);
        File hidden = single(".jpg");
        assertTrue(hidden.getName().startsWith("."));
        assertTrue(jpeg(FileExtensions.readBytes(hidden)));
        // No ACTION_MEDIA_SCANNER_SCAN_FILE broadcast was sent for the hidden file.
        assertEquals(0, scanned().size());
    }

    @Test
    public void takeSequencePublic() throws Exception {
        // Three shots with protection off give plain public .jpg files.
        AppPrefs.setCameraNumberShots(app, CameraType.CAMERA_0, 3);
        AppPrefs.setCameraProtection(app, CameraType.CAMERA_0, false);
        CameraActivity a = open();
        // Volume down starts a sequence, just as the start button does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(shown(a, R.id.stopButton));
        captured(a);
        // After the sequence the counter reads shots taken over shots planned.
        assertEquals("3/3", AppState.text(a, R.id.shotCounterLeft));
        assertFalse(shown(a, R.id.stopButton));
        // Three public pictures, shot within one second, each one kept and scanned.
        assertEquals(3, files(".jpg").size());
        for (File picture : files(".jpg")) {
            assertTrue(scanned().contains(Uri.fromFile(picture)));
        }
    }

    @Test
    public void sequenceEndsByDurationOrStop() throws Exception {
        // A one-second duration makes the sequence run until at least 1000 ms of wall clock have
        // passed.
        AppPrefs.setCameraDuration(app, CameraType.CAMERA_0, new Interval(1, Interval.TimeUnit.SECOND));
        AppPrefs.setCameraProtection(app, CameraType.CAMERA_0, false);
        CameraActivity a = open();
        long started = System.currentTimeMillis();
        a.findViewById(R.id.startButton).performClick();
        captured(a);
        assertTrue(System.currentTimeMillis() - started >= 1000);
        assertFalse(files(".jpg").isEmpty());
        // Stop ends a running sequence at once (with autofocus, before its first shot: no picture is left being saved).
        feature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        a = open();
        a.findViewById(R.id.startButton).performClick();
        assertTrue(CameraActivity.getController(a).capturing);
        a.findViewById(R.id.stopButton).performClick();
        assertFalse(CameraActivity.getController(a).capturing);
        assertTrue(shown(a, R.id.startButton));
    }

    @Test
    public void recordVideo() throws Exception {
        // This sets the key directly, without the launcher path used in
        // takeSinglePictureProtected.
        AesCipher.init("secret");
        // In this profile the pause button starts recording and the resume button stops it.
        AppPrefs.setCurrentCameraType(app, CameraType.CAMERA_1);
        CameraActivity a = open();
        // No camcorder profile: recording fails with the message.
        a.findViewById(R.id.pauseButton).performClick();
        AppState.waitFor(() -> !CameraActivity.getController(a).recording);
        assertEquals(message(a, R.string.error_camera), AppState.toast());
        camcorderProfiles();
        // Now that profiles exist, volume up starts a recording. The resume button appears once
        // the recorder is running.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AppState.waitFor(() -> shown(a, R.id.resumeButton));
        // The recorder is read from the controller's private field, so its shadow can report the
        // chosen settings.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(CameraActivity.getController(a), "mediaRecorder"));
        // The limited edition records in low quality.
        assertEquals(176, recorder.getVideoWidth());
        // What the device records goes to the temporary file.
        File tmp = new File(recorder.getOutputPath());
        assertEquals(PhotoCryptUtils.getTmpDir(), tmp.getParentFile());
        // Writes bytes where the device would have recorded, so the stop step has content to
        // encrypt.
        FileExtensions.writeFile(tmp.getParent(), tmp.getName(), "recorded frames".getBytes("UTF-8"));
        a.findViewById(R.id.resumeButton).performClick();
        AppState.waitFor(() -> shown(a, R.id.pauseButton));
        File ptc = single(".mp4.ptc");
        // The encrypted file keeps the temporary file's base name, with .tmp swapped for .ptc.
        assertEquals(tmp.getName().replace(".tmp", ".ptc"), ptc.getName());
        assertEquals("recorded frames", new String(AesCipher.instance.decryptBytes(FileExtensions.readBytes(ptc)), "UTF-8"));
        assertFalse(tmp.exists());
    }

    @Test
    public void changeCaptureOptions() throws Exception {
        feature(PackageManager.FEATURE_CAMERA_FLASH, true);
        feature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraActivity a = open();
        // One click turns the flash from its default auto to on, both in the preferences and in
        // the camera parameters.
        a.findViewById(R.id.flashButton).performClick();
        assertEquals("on", AppPrefs.getCameraFlash(a, CameraType.CAMERA_0));
        assertEquals("on", camera(a).getParameters().getFlashMode());
        a.findViewById(R.id.focusButton).performClick();
        assertEquals("fixed", AppPrefs.getCameraFocus(a, CameraType.CAMERA_0));
        assertEquals("fixed", camera(a).getParameters().getFocusMode());
        // Tap to focus: an area around the touch, where the device takes one, then autofocus.
        Camera.Parameters areas = camera(a).getParameters();
        shadowOf(areas).setMaxNumFocusAreas(0);
        camera(a).setParameters(areas);
        a.findViewById(R.id.surface_camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // With no focus areas allowed, a touch leaves the focus areas unset.
        assertNull(camera(a).getParameters().getFocusAreas());
        shadowOf(areas).setMaxNumFocusAreas(1);
        shadowOf(areas).setMaxNumMeteringAreas(0);
        camera(a).setParameters(areas);
        a.findViewById(R.id.surface_camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // With one focus area allowed and no metering areas, the touch sets exactly one focus area
        // and requests autofocus.
        assertEquals(1, camera(a).getParameters().getFocusAreas().size());
        assertTrue(shadowOf(camera(a)).hasRequestedAutoFocus());
        a.findViewById(R.id.protectButton).performClick();
        assertFalse(AppPrefs.isCameraProtected(a, CameraType.CAMERA_0));
        assertTrue(AppPrefs.isCameraInvisible(a, CameraType.CAMERA_0));
        a.findViewById(R.id.cameraSwitchButton).performClick();
        // The camera switch completes through the main looper, so idle() runs before camera 1 is
        // checked.
        idle();
        assertEquals(CameraType.CAMERA_2, AppPrefs.getCameraType(a));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.modeButton).performClick();
        // Switching the mode moves the front camera from CAMERA_2 to CAMERA_3 and shows the video
        // controls.
        assertEquals(CameraType.CAMERA_3, AppPrefs.getCameraType(a));
        assertTrue(shown(a, R.id.videoControls));
        // Video flash toggles off and on.
        a.findViewById(R.id.flashButton).performClick();
        assertEquals("on", AppPrefs.getCameraFlash(a, CameraType.CAMERA_3));
    }

    @Test
    public void continueInBackground() throws Exception {
        AppState.storePassword("secret");
        camcorderProfiles();
        AppPrefs.setCurrentCameraType(app, CameraType.CAMERA_1);
        CameraActivity a = open();
        // Consumes the first-use information, so the next request for result is the background
        // one.
        shadowOf(a).getNextStartedActivityForResult();
        Camera camera = camera(a);
        a.findViewById(R.id.backgroundToggle).performClick();
        assertTrue(a.findViewById(R.id.backgroundToggle).isSelected());
        IntentForResult info = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Action.SHOW_INFO_RUN_BACKGROUND.ordinal(), info.requestCode);
        assertEquals(message(a, R.string.info_background_video), info.intent.getCharSequenceExtra("PARAM_MESSAGE").toString());
        // With background on, starting a recording hands it over to WidgetService. The service
        // intent carries camera type 1 and the action "CAMERA_1", the camera is released so the
        // service can open it, and the task moves to the back.
        a.findViewById(R.id.pauseButton).performClick();
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(WidgetService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("PARAM_CAMERA_TYPE", -1));
        assertEquals("CAMERA_1", service.getAction());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(a).isTaskMovedToBack());

        // The service records; the app opened again from the launcher brings this screen back.
        screen.pause().stop();
        // The service is built from the same intent the screen started, then started once.
        ServiceController<WidgetService> background = Robolectric.buildService(WidgetService.class, service).create().startCommand(0, 1);
        // Giving the service's private surface a size lets it start recording, which creates the
        // temporary video file.
        AppState.showSurface(ReflectionHelpers.getField(background.get(), "surfaceView"), 640, 480);
        AppState.waitFor(() -> AppState.videoFile(background) != null);
        File tmp = AppState.videoFile(background);
        FileExtensions.writeFile(tmp.getParent(), tmp.getName(), "recorded frames".getBytes("UTF-8"));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WidgetService.class);
        // The activity manager shadow now reports WidgetService as running, which is how the
        // resumed screen finds it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Restarting and resuming the screen stops the service.
        screen.restart().resume();
        // It stops the background capture, whose video is saved, and records here again.
        assertEquals(WidgetService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Destroying the service ends its recording. It then encrypts the temporary file and
        // deletes it.
        background.destroy();
        AppState.waitFor(() -> !tmp.exists());
        assertEquals("recorded frames", new String(AesCipher.instance.decryptBytes(FileExtensions.readBytes(single(".mp4.ptc"))), "UTF-8"));
        // With background off again, the pause button records on this screen.
        a.findViewById(R.id.backgroundToggle).performClick();
        a.findViewById(R.id.pauseButton).performClick();
        AppState.waitFor(() -> shown(a, R.id.resumeButton));
    }

    @Test
    public void panelButtons() throws Exception {
        feature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraActivity a = open();
        // Consumes the first-use information so that only the album request is left.
        shadowOf(a).getNextStartedActivityForResult();
        panel(a, R.id.camera_panel_layout_imagebutton_album);
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertTrue(album.intent.getBooleanExtra("PARAM_IS_ORIGIN_CAMERA_ACTIVITY", false));
        assertEquals(Action.ALBUM.ordinal(), album.requestCode);
        panel(a, R.id.camera_panel_layout_imagebutton_configurations);
        assertEquals(ConfigurationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        panel(a, R.id.camera_panel_layout_imagebutton_camConfigurations);
        assertEquals(CameraConfigurationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The name is read before the toggles. Each toggle replaces the status line under it in
        // the form "name\n> status".
        String name = CameraActivity.getController(a).configuration.getName();
        panel(a, R.id.camera_panel_layout_imagebutton_flashMode);
        assertEquals(name + "\n> " + a.getString(R.string.status_flash_on), AppState.text(a, R.id.leftNameLabel));
        panel(a, R.id.camera_panel_layout_imagebutton_protectionMode);
        assertEquals(name + "\n> " + a.getString(R.string.status_protection_invisible), AppState.text(a, R.id.leftNameLabel));
        panel(a, R.id.camera_panel_layout_imagebutton_focusMode);
        assertEquals(name + "\n> " + a.getString(R.string.status_focus_fixed), AppState.text(a, R.id.leftNameLabel));
        panel(a, R.id.camera_panel_layout_imagebutton_cameraRecordType);
        name = CameraActivity.getController(a).configuration.getName();
        assertEquals(name + "\n> " + a.getString(R.string.status_mode_video), AppState.text(a, R.id.leftNameLabel));
        panel(a, R.id.camera_panel_layout_imagebutton_backgroundMode);
        assertEquals(name + "\n> " + a.getString(R.string.status_background_on), AppState.text(a, R.id.leftNameLabel));
        panel(a, R.id.camera_panel_layout_imagebutton_cameraNumber);
        name = CameraActivity.getController(a).configuration.getName();
        assertEquals(name + "\n> " + a.getString(R.string.status_camera_front), AppState.text(a, R.id.leftNameLabel));
        // Video mode plus the front camera leaves CAMERA_3 as the current type.
        assertEquals(CameraType.CAMERA_3, AppPrefs.getCameraType(a));
    }

    @Test
    public void getProfessionalVersion() throws Exception {
        // Protection is off so that the final shot saves a plain .jpg without a password.
        AppPrefs.setCameraProtection(app, CameraType.CAMERA_0, false);
        CameraActivity a = open();
        shadowOf(a).getNextStartedActivityForResult();
        // The question, answered Cancel then OK on the dialog screen: only OK opens the store.
        for (int button : new int[] {R.id.activity_dialog_cancel_button, R.id.activity_dialog_confirm_button}) {
            panel(a, R.id.camera_panel_layout_imagebutton_getProfessionalVersion);
            // answer() first checks that the panel button asked the question under
            // GET_PROFESSIONAL_VERSION.
            DialogActivity dialog = answer(a, Action.GET_PROFESSIONAL_VERSION, button);
            assertEquals(message(a, R.string.question_professional_version), AppState.text(dialog, R.id.activity_dialog_message_text));
            assertEquals(R.drawable.question, shadowOf(((ImageView) dialog.findViewById(R.id.activity_dialog_icon_view)).getDrawable()).getCreatedFromResId());
            // The screen started last: the store page, or still the question.
            assertEquals(button == R.id.activity_dialog_confirm_button ? "market://details?id=com.example.picturesprotectorlimited" : null,
                    shadowOf(a).getNextStartedActivity().getDataString());
        }
        // Back from the floating dialog, the camera takes pictures again.
        a.findViewById(R.id.startButton).performClick();
        captured(a);
        single(".jpg");
    }

    @Test
    public void rateApplication() throws Exception {
        // An opening with the first-use information asks nothing else.
        assertEquals(Action.SHOW_INFO_CAMERA.ordinal(), shadowOf(open()).getNextStartedActivityForResult().requestCode);
        // Without it, an opening asks for the rating while unrated: Cancel asks again later, OK rates.
        AppPrefs.setShowInfoCamera(app, false);
        for (int button : new int[] {R.id.activity_dialog_cancel_button, R.id.activity_dialog_confirm_button}) {
            CameraActivity a = open();
            // Each pass opens a new screen, so the rating question is asked again after Cancel.
            assertEquals(message(a, R.string.question_rate_application), AppState.text(answer(a, Action.RATE_APPLICATION, button), R.id.activity_dialog_message_text));
            boolean ok = button == R.id.activity_dialog_confirm_button;
            // The rated flag is written only when OK is pressed.
            assertEquals(ok, a.getSharedPreferences("SHARED_PREF", 0).getBoolean("PREF_APPLICATION_RATED", false));
            assertEquals(ok ? "market://details?id=" + a.getPackageName() : null, shadowOf(a).getNextStartedActivity().getDataString());
        }
        // A later opening asks nothing: the store page is still the screen started last.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(open()).getNextStartedActivityForResult().intent.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    private void feature(String name, boolean on) {
        // The shadow keeps the flag for the rest of the test, so later opens see it.
        shadowOf(app.getPackageManager()).setSystemFeature(name, on);
    }

    /** Opens the camera screen and lets its surface appear, which starts the preview. */
    private CameraActivity open() {
        return open(new Intent(app, CameraActivity.class));
    }

    private CameraActivity open(Intent intent) {
        // setup runs create, start, resume and visible. The surface size then starts the preview.
        screen = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        AppState.showSurface(screen.get().findViewById(R.id.surface_camera), 1280, 720);
        return screen.get();
    }

    /** The dialog screen that the camera screen asked for floats over it, is answered with the button, and the camera screen comes back. */
    private DialogActivity answer(CameraActivity a, Action action, int button) {
        // Takes the pending request for result and checks its request code.
        IntentForResult question = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action.ordinal(), question.requestCode);
        // The dialog screen is built from the question's own intent while the camera screen is
        // paused. Its result is fed back with receiveResult before the camera screen resumes, in
        // the same order a real floating dialog would follow.
        screen.pause();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, question.intent).setup().get();
        dialog.findViewById(button).performClick();
        shadowOf(a).receiveResult(question.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        screen.resume();
        return dialog;
    }

    private static void camcorderProfiles() {
        for (int quality = 0; quality < 2; quality++) {
            // Registers qualities 0 and 1 for camera 0. Only the width differs, 176 against 1176,
            // so a test can tell which quality the recorder used.
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(10, quality, 2, 3, 1000, 15, 176 + quality * 1000, 144, 3, 8000, 8000, 1));
        }
    }

    private static Camera camera(CameraActivity a) {
        // Reads the controller's camera, which is the one currently open.
        return CameraActivity.getController(a).camera;
    }

    /** Clicks a panel button and plays its animation to the end, where the button acts. */
    private static void panel(CameraActivity a, int id) {
        View view = a.findViewById(id);
        view.performClick();
        Animation animation = view.getAnimation();
        // The first call starts the click animation. The second one, a minute later, runs it past
        // its end so its end listener runs. idle() then flushes the work that the listener posted.
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 60000, new Transformation());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void captured(CameraActivity a) {
        // Polls until the controller reports that no capture is in progress.
        AppState.waitFor(() -> !CameraActivity.getController(a).capturing);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String message(Context context, int id) {
        return PhotoCryptUtils.fromHtmlResource(context, id).toString();
    }

    private static boolean jpeg(byte[] bytes) {
        // A JPEG starts with the bytes 0xFF 0xD8.
        return bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
    }

    private static List<File> files(String suffix) {
        List<File> found = new ArrayList<File>();
        // Lists only the root directory, without recursion. ".ptc" matches both picture and video
        // files, while ".jpg" does not match ".jpg.ptc".
        for (File file : PhotoCryptUtils.getRootDir().listFiles()) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                found.add(file);
            }
        }
        return found;
    }

    private static File single(String suffix) {
        List<File> found = files(suffix);
        // Fails unless exactly one file matches, so any extra or missing file breaks the test
        // here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private List<Uri> scanned() {
        List<Uri> uris = new ArrayList<Uri>();
        // Collects the file Uris of every media scanner broadcast the application has sent.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                uris.add(intent.getData());
            }
        }
        return uris;
    }
}
