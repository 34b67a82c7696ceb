/*
 * Runs the in-app camera screen. It builds the preview and overlay controls, routes taps and
 * volume keys to a CameraRecorder, and redraws its views as the recorder reports back through the
 * CameraCallback and CryptProgressListener methods. Capture state lives in cameraController: the
 * handlers read its configuration, rotation and capturing, recording and encrypting flags, and
 * several toggles replace its configuration. Progress, completion, readiness and thumbnail updates
 * reach the views through handler.post, while the other callbacks set views directly. In the
 * lifecycle, onCreate builds everything, onStart reloads the configuration, onResume may restart
 * the preview, and onPause releases the camera.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.component.Chronometer270;
import br.com.ralvofen.picturesprotectorlimited.component.Chronometer90;
import br.com.ralvofen.picturesprotectorlimited.component.TextView180;
import br.com.ralvofen.picturesprotectorlimited.component.TextView270;
import br.com.ralvofen.picturesprotectorlimited.component.TextView90;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;
import br.com.ralvofen.picturesprotectorlimited.service.WidgetService;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.PhotoCryptUtils;
import unnamed.BitmapRotator;
import unnamed.CameraButtonListener;
import unnamed.CameraCallback;
import unnamed.CameraOverlayListener;
import unnamed.CameraRecorder;
import unnamed.CryptProgressListener;

/**
 * onCreate passes this activity to the CameraRecorder constructor three times, next to handler, so
 * the recorder can call the CameraCallback and CryptProgressListener methods declared below.
 */
public class CameraActivity extends AbstractActivity implements CameraCallback, CryptProgressListener
{
    /**
     * Holds the camera, surface view, configuration, rotation and the capturing, recording and
     * encrypting flags that the handlers read. It is null until onCreate builds it, so every
     * handler depends on onCreate having run that far.
     */
    CameraRecorder cameraController;
    /**
     * Built during field initialisation with this activity. onCreate binds it to showAnimation,
     * and showPanel stores the tapped view in its clickedView field before starting that
     * animation.
     */
    CameraButtonListener showListener = new CameraButtonListener(this);

    /**
     * Bound to hideListener in onCreate. showLabel and taps on either help label start it on the
     * info panel.
     */
    private Animation hideAnimation;
    private CameraOverlayListener hideListener = new CameraOverlayListener(this);
    Animation showAnimation;

    private ProgressBar loadingBar;
    private ProgressBar busyBar;
    private TextView progressLabel;
    private TextView180 flippedProgressLabel;
    private TextView helpLabel;
    private TextView180 flippedHelpLabel;
    private ImageView flashButton;
    private ImageView thumbnailView;
    private ImageView focusButton;
    private ImageView protectButton;
    private ImageView backgroundToggle;
    private ImageView cameraSwitchButton;
    private ImageView settingsButton;
    private ImageView configButton;
    private ImageView modeButton;
    private ImageView startButton;
    private ImageView stopButton;
    private ImageView recordButton;
    private ImageView stopRecordButton;
    private RelativeLayout infoPanel;
    private LinearLayout topControls;
    private LinearLayout pictureControls;
    private LinearLayout videoControls;

    /**
     * Current icon resource for each toggle. State methods change these, and onRotationChanged
     * redraws them at the current rotation.
     */
    private int flashIcon = 2130837641;
    private int focusIcon = 2130837645;
    private int backgroundIcon = 2130837690;
    private int modeIcon = 2130837707;

    private TextView270 leftNameLabel;
    private LinearLayout portraitStrip;
    private TextView270 shotCounterLeft;
    private TextView270 intervalLabelLeft;
    private Chronometer270 leftChronometer;
    private TextView90 rightNameLabel;
    private LinearLayout landscapeStrip;
    private TextView90 shotCounterRight;
    private TextView90 intervalLabelRight;
    private Chronometer90 rightChronometer;
    private RelativeLayout overlayLayout;

    /**
     * The last file a capture saved, set in onFileSaved and onShotTaken. loadThumbnail,
     * showBusyAndLoad and onFinished read it on new threads, and they hide the thumbnail while it
     * is null.
     */
    AlbumFile currentAlbumFile;

    /**
     * Each view getter looks its view up once and caches it. A lookup that returns null is not
     * cached, so the next call tries again. The getters need onCreate's setContentView, and for
     * overlay views addContentView, to have run first.
     */
    final ProgressBar getLoadingBar() {
        if (loadingBar == null) {
            loadingBar = ((ProgressBar)findViewById(R.id.progressBar));
        }
        return loadingBar;
    }

    final TextView180 getFlippedProgressLabel() {
        if (flippedProgressLabel == null) {
            flippedProgressLabel = ((TextView180)findViewById(R.id.flippedProgressLabel));
        }
        return flippedProgressLabel;
    }

    final TextView getProgressLabel() {
        if (progressLabel == null) {
            progressLabel = ((TextView)findViewById(R.id.progressLabel));
        }
        return progressLabel;
    }

    final ProgressBar getBusyBar() {
        if (busyBar == null) {
            busyBar = ((ProgressBar)findViewById(R.id.busyBar));
        }
        return busyBar;
    }

    private RelativeLayout getInfoPanel() {
        if (infoPanel == null) {
            infoPanel = ((RelativeLayout)findViewById(R.id.infoPanel));
        }
        return infoPanel;
    }

    private LinearLayout getTopControls() {
        if (topControls == null) {
            topControls = ((LinearLayout)findViewById(R.id.topControls));
        }
        return topControls;
    }

    private LinearLayout getPictureControls() {
        if (pictureControls == null) {
            pictureControls = ((LinearLayout)findViewById(R.id.pictureControls));
        }
        return pictureControls;
    }

    private LinearLayout getVideoControls() {
        if (videoControls == null) {
            videoControls = ((LinearLayout)findViewById(R.id.videoControls));
        }
        return videoControls;
    }

    private LinearLayout getPortraitStrip() {
        if (portraitStrip == null) {
            portraitStrip = ((LinearLayout)findViewById(R.id.portraitStrip));
        }
        return portraitStrip;
    }

    private LinearLayout getLandscapeStrip() {
        if (landscapeStrip == null) {
            landscapeStrip = ((LinearLayout)findViewById(R.id.landscapeStrip));
        }
        return landscapeStrip;
    }

    private ImageView getStartButton() {
        if (startButton == null) {
            startButton = ((ImageView)findViewById(R.id.startButton));
        }
        return startButton;
    }

    private ImageView getRecordButton() {
        if (recordButton == null) {
            recordButton = ((ImageView)findViewById(R.id.pauseButton));
        }
        return recordButton;
    }

    private ImageView getStopButton() {
        if (stopButton == null) {
            stopButton = ((ImageView)findViewById(R.id.stopButton));
        }
        return stopButton;
    }

    private ImageView getStopRecordButton() {
        if (stopRecordButton == null) {
            stopRecordButton = ((ImageView)findViewById(R.id.resumeButton));
        }
        return stopRecordButton;
    }

    private ImageView getFlashButton() {
        if (flashButton == null) {
            flashButton = ((ImageView)findViewById(R.id.flashButton));
        }
        return flashButton;
    }

    private ImageView getFocusButton() {
        if (focusButton == null) {
            focusButton = ((ImageView)findViewById(R.id.focusButton));
        }
        return focusButton;
    }

    private ImageView getProtectButton() {
        if (protectButton == null) {
            protectButton = ((ImageView)findViewById(R.id.protectButton));
        }
        return protectButton;
    }

    private ImageView getCameraSwitchButton() {
        if (cameraSwitchButton == null) {
            cameraSwitchButton = ((ImageView)findViewById(R.id.cameraSwitchButton));
        }
        return cameraSwitchButton;
    }

    private TextView180 getFlippedHelpLabel() {
        if (flippedHelpLabel == null) {
            flippedHelpLabel = ((TextView180)findViewById(R.id.flippedHelpLabel));
        }
        return flippedHelpLabel;
    }

    private TextView getHelpLabel() {
        if (helpLabel == null) {
            helpLabel = ((TextView)findViewById(R.id.helpLabel));
        }
        return helpLabel;
    }

    private TextView270 getLeftNameLabel() {
        if (leftNameLabel == null) {
            leftNameLabel = ((TextView270)findViewById(R.id.leftNameLabel));
        }
        return leftNameLabel;
    }

    private TextView90 getRightNameLabel() {
        if (rightNameLabel == null) {
            rightNameLabel = ((TextView90)findViewById(R.id.rightNameLabel));
        }
        return rightNameLabel;
    }

    // Left/top edge of a 300-wide focus area, kept inside the camera's -1000..1000 range
    private static int toFocusCoord(int value) {
        // Examples: 500 gives 350, a 350..650 box; 0 gives -150, a -150..150 box centred on the
        // touch; 900 gives 700, a 700..1000 box; -900 gives -850, a -850..-550 box.
        if (Math.abs(value) + 150 > 1000) {
            return value > 0 ? 700 : -850;
        }
        else {
            return value - 150;
        }
    }

    /**
     * Static accessor that returns the activity's recorder directly, with no null check.
     */
    public static CameraRecorder getController(CameraActivity activity) {
        return activity.cameraController;
    }

    /**
     * The view update is posted through handler, so the bitmap can be produced on any thread. The
     * synchronized lock covers only the post, not the later run. A null bitmap hides the thumbnail
     * view, and in either case the busy bar is hidden.
     */
    private synchronized void showThumbnail(final Bitmap bitmap) {
        this.handler.post(new Runnable() {
                public void run() {
                    try {
                        CameraActivity.this.getBusyBar().setVisibility(View.GONE);
                        if (bitmap != null) {
                            CameraActivity.this.getThumbnailView().setImageBitmap(bitmap);
                            CameraActivity.this.getThumbnailView().setVisibility(View.VISIBLE);
                        }
                        else {
                            CameraActivity.this.getThumbnailView().setVisibility(View.GONE);
                        }
                    }
                    catch(Exception e) {
                        DialogActivity.showException(CameraActivity.this, e);
                    }
                }
            });
    }

    // Maps the touched point of the preview to the camera's area space and focuses there
    private static void focusOnTouch(CameraActivity activity, MotionEvent event) {
        try {
            // Taps do nothing in video mode or while a picture sequence is capturing.
            if (!activity.cameraController.configuration.getCameraRecordType().equals(Domain.CameraRecordType.RECORD_VIDEO) && !activity.cameraController.capturing) {
                if (activity.cameraController.camera == null) {
                    DialogActivity.showErrorResource(activity, 2131034356);
                }
                else {
                    // Without autofocus the focus areas are left unchanged, but autoFocus(false)
                    // below is still called.
                    if (activity.cameraController.hasAutoFocus()) {
                        Camera.Parameters parameters = activity.cameraController.camera.getParameters();
                        // Focus areas are set only when the device reports at least one focus
                        // area. The autoFocus call below runs whenever the camera is open, whether
                        // or not this block ran.
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            float x = event.getX();
                            float y = event.getY();
                            // Example: on a 1280-wide surface, a touch at x 960 maps to
                            // 960/1280*2000-1000 = 500, and toFocusCoord turns that into 350, so
                            // the box spans 350..650. y is mapped the same way with the surface
                            // height.
                            int left = toFocusCoord(Float.valueOf(x / activity.cameraController.surfaceView.getWidth() * 2000.0F - 1000.0F).intValue());
                            int top = toFocusCoord(Float.valueOf(y / activity.cameraController.surfaceView.getHeight() * 2000.0F - 1000.0F).intValue());
                            Rect rect = new Rect(left, top, left + 300, top + 300);
                            parameters.setFocusMode("auto");
                            List<Camera.Area> areas = new ArrayList<>();
                            // One area with weight 800, inside the Camera API's 1..1000 weight
                            // range. Setting it together with focus mode auto makes the next
                            // autoFocus use that box.
                            areas.add(new Camera.Area(rect, 800));
                            parameters.setFocusAreas(areas);
                            activity.cameraController.camera.setParameters(parameters);
                        }
                    }
                    activity.cameraController.autoFocus(false);
                }
            }
        }
        catch(Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    /**
     * The config button opens the settings; on return onActivityResult clears the cached bitmaps,
     * since the password may have changed, and reloads the thumbnail.
     */
    private void openConfigurationsWithResult(CameraConfiguration configuration, Domain.Action action) {
        // The action's ordinal is the request code that onActivityResult compares with
        // CONFIGURATIONS. The configuration argument is not read.
        startActivityForResult(new Intent(this, ConfigurationsActivity.class), action.ordinal());
    }

    /**
     * Stores the tapped view before the animation starts, so showListener can tell which view was
     * tapped when it acts. The shared field keeps only the latest tap.
     */
    private static void showPanel(CameraActivity activity, View view) {
        activity.showListener.clickedView = view;
        view.startAnimation(activity.showAnimation);
    }

    final Chronometer270 getLeftChronometer() {
        if (leftChronometer == null) {
            leftChronometer = ((Chronometer270)this.findViewById(R.id.leftChronometer));
        }
        return leftChronometer;
    }

    final ImageView getThumbnailView() {
        if (thumbnailView == null) {
            thumbnailView = ((ImageView)findViewById(R.id.thumbnailView));
        }
        return thumbnailView;
    }

    final Chronometer90 getRightChronometer() {
        if (rightChronometer == null) {
            rightChronometer = ((Chronometer90)findViewById(R.id.rightChronometer));
        }
        return rightChronometer;
    }

    final TextView270 getShotCounterLeft() {
        if (shotCounterLeft == null) {
            shotCounterLeft = ((TextView270)findViewById(R.id.shotCounterLeft));
        }
        return shotCounterLeft;
    }

    final TextView90 getShotCounterRight() {
        if (shotCounterRight == null) {
            shotCounterRight = ((TextView90)findViewById(R.id.shotCounterRight));
        }
        return shotCounterRight;
    }

    final TextView270 getIntervalLabelLeft() {
        if (intervalLabelLeft == null) {
            intervalLabelLeft = ((TextView270)findViewById(R.id.intervalLabelLeft));
        }
        return intervalLabelLeft;
    }

    final TextView90 getIntervalLabelRight() {
        if (intervalLabelRight == null) {
            intervalLabelRight = ((TextView90)findViewById(R.id.intervalLabelRight));
        }
        return intervalLabelRight;
    }

    /**
     * Hides the thumbnail and shows the busy bar at once, then reads the bitmap on a new thread.
     * showThumbnail hides the busy bar again when the read is done, whether or not a bitmap came
     * back.
     */
    private synchronized void showBusyAndLoad() {
        try {
            getBusyBar().setVisibility(View.VISIBLE);
            getThumbnailView().setVisibility(View.GONE);
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }

        new Thread(new Runnable() {
                public void run() {
                    try {
                        AlbumFile albumFile = CameraActivity.this.currentAlbumFile;
                        CameraActivity.this.showThumbnail(albumFile != null ? albumFile.getBitmapThumbnail() : null);
                    }
                    catch(Exception e) {
                        DialogActivity.showException(CameraActivity.this, e);
                    }
                }
            }).start();
    }

    /**
     * Same background read as showBusyAndLoad, but without the busy-bar step. The lock covers only
     * starting the thread.
     */
    final synchronized void loadThumbnail() {
        new Thread(new Runnable() {
                public void run() {
                    try {
                        AlbumFile albumFile = CameraActivity.this.currentAlbumFile;
                        CameraActivity.this.showThumbnail(albumFile != null ? albumFile.getBitmapThumbnail() : null);
                    }
                    catch(Exception e) {
                        DialogActivity.showException(CameraActivity.this, e);
                    }
                }
            }).start();
    }

    /**
     * Picks the action from the configuration's record type. Volume keys, and the start and record
     * buttons when background mode is off, all capture through here. Recorder exceptions are shown
     * in a dialog instead of propagating.
     */
    private void triggerCapture() {
        try {
            if(cameraController.configuration.getCameraRecordType().equals(Domain.CameraRecordType.RECORD_VIDEO)) {
                cameraController.startRecording();
            }
            else {
                cameraController.startPictureSequence();
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    /**
     * Follows the configuration's protected flag once updateProtectIcon has run. onRotationChanged
     * redraws the button from this field, not from the configuration.
     */
    private int protectIcon = 2130837670;

    private void updateProtectIcon() {
        try {
            if (this.cameraController.configuration.isProtected()) {
                protectIcon = 2130837670;
            }
            else {
                protectIcon = 2130837661;
            }

            this.getProtectButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, protectIcon, this.cameraController.rotation));
            // Every protection change and every preview start also shows the busy bar and rereads
            // the current file's thumbnail.
            this.showBusyAndLoad();
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    /**
     * The same text goes to both side labels because onRotationChanged keeps only one of them
     * visible. The info panel's hide animation then starts.
     */
    private void showLabel(String text) {
        try {
            this.getLeftNameLabel().setText(text);
            this.getRightNameLabel().setText(text);
            this.getInfoPanel().startAnimation(this.hideAnimation);
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    // Hands the capture over to the widget service
    private static void runInBackground(CameraActivity activity) {
        try {
            Intent intent = new Intent(activity, WidgetService.class);
            // The service receives the camera type twice: as an ordinal in PARAM_CAMERA_TYPE and
            // as the action string.
            intent.putExtra("PARAM_CAMERA_TYPE", activity.cameraController.configuration.getCameraType().ordinal());
            intent.setAction(activity.cameraController.configuration.getCameraType().toString());
            // The camera is handed over free, so the service can open it.
            activity.cameraController.release();
            activity.startService(intent);
            // With true, the task goes to the back even if this is not its root activity. The
            // activity is not finished.
            activity.moveTaskToBack(true);
        }
        catch(Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    /**
     * Static entry point that shows text through showLabel.
     */
    public static void showStatus(CameraActivity activity, String text) {
        activity.showLabel(text);
    }

    /**
     * Picture mode cycles auto, on, off and back to auto, and any other value, such as torch,
     * becomes auto. Video mode allows only on and off: on or auto becomes off, and anything else
     * becomes on. The choice is committed before applyFlashMode. This method does not redraw the
     * icon; onFlashModeApplied does.
     */
    public static void toggleFlashMode(CameraActivity activity) {
        try {
            String flashMode = activity.cameraController.configuration.getFlashMode();
            String newFlashMode;
            if (activity.cameraController.configuration.getCameraRecordType().equals(Domain.CameraRecordType.TAKE_PICTURE)) {
                newFlashMode = flashMode.equals("auto") ? "on" : (flashMode.equals("on") ? "off" : "auto");
            }
            else {
                newFlashMode = (!flashMode.equals("on") && !flashMode.equals("auto")) ? "on" : "off";
            }

            activity.cameraController.configuration.setFlashMode(newFlashMode);
            activity.cameraController.configuration.commit(activity);
            activity.cameraController.applyFlashMode();
        }
        catch(Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    /**
     * The two flags are always set opposite: protected true makes invisible false, and protected
     * false makes invisible true. The change is committed before the icon and thumbnail refresh.
     */
    public static void toggleProtected(CameraActivity activity) {
        try {
            if (activity.cameraController.configuration.isProtected()) {
                activity.cameraController.configuration.setProtected(false);
                activity.cameraController.configuration.setInvisible(true);
            }
            else {
                activity.cameraController.configuration.setProtected(true);
                activity.cameraController.configuration.setInvisible(false);
            }

            activity.cameraController.configuration.commit(activity);
            activity.updateProtectIcon();
        }
        catch(Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    public static void switchCamera(CameraActivity activity) {
        try {
            // Example with two cameras: ordinal 0 becomes 1, and ordinal 1 becomes 2, which wraps
            // to 0. On a one-camera device the index always stays 0.
            int cameraIndex = activity.cameraController.configuration.getCameraNumber().ordinal();
            cameraIndex += 1;
            if (cameraIndex >= Camera.getNumberOfCameras()) {
                cameraIndex = 0;
            }
            // Loads the stored configuration for the new camera number, keeping the widget flag
            // and record type. It replaces the recorder's configuration before the camera is
            // reopened.
            activity.cameraController.configuration = CameraConfiguration.getCameraConfiguration(activity, activity.cameraController.configuration.isWidget(), Domain.CameraNumber.values()[cameraIndex], activity.cameraController.configuration.getCameraRecordType());
            CameraRecorder controller = activity.cameraController;
            // release must come before startPreview so the newly chosen camera can be opened.
            // onPreviewStarted then refreshes the focus, flash, protection and mode controls.
            controller.release();
            controller.startPreview();
            activity.onPreviewStarted();
        }
        catch(Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    /**
     * Swaps in the stored configuration for the other record type on the same camera, then resizes
     * for video or pictures. The camera is not released or restarted; only the controls are
     * refreshed, through onPreviewStarted.
     */
    public static void toggleRecordType(CameraActivity activity) {
        try {
            if (activity.cameraController.configuration.getCameraRecordType().equals(Domain.CameraRecordType.TAKE_PICTURE)) {
                activity.cameraController.configuration = CameraConfiguration.getCameraConfiguration(activity, activity.cameraController.configuration.isWidget(), activity.cameraController.configuration.getCameraNumber(), Domain.CameraRecordType.RECORD_VIDEO);
                activity.cameraController.configureVideoSize();
            }
            else {
                activity.cameraController.configuration = CameraConfiguration.getCameraConfiguration(activity, activity.cameraController.configuration.isWidget(), activity.cameraController.configuration.getCameraNumber(), Domain.CameraRecordType.TAKE_PICTURE);
                activity.cameraController.configurePictureSize();
            }
            activity.onPreviewStarted();
        }
        catch(Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    /**
     * Does nothing while no camera is open. auto becomes fixed, and any other value becomes auto.
     * applyFocusMode sends the new mode to the camera. No commit call follows here, unlike the
     * flash and protection toggles.
     */
    public static void toggleFocusMode(CameraActivity activity) {
        try {
            if (activity.cameraController.camera != null) {
                if (activity.cameraController.configuration.getFocusMode().equals("auto")) {
                    activity.cameraController.configuration.setFocusMode("fixed");
                }
                else {
                    activity.cameraController.configuration.setFocusMode("auto");
                }

                activity.cameraController.applyFocusMode();
            }
        }
        catch(Exception e) {
            DialogActivity.showException(activity, e);
        }
    }

    private ImageView getConfigButton() {
        if (configButton == null) {
            configButton = ((ImageView)findViewById(R.id.configButton));
        }
        return configButton;
    }

    public static void toggleBackgroundMode(CameraActivity activity) {
        // Flips the selection. The selected state is the only place the background choice is kept.
        activity.getBackgroundToggle().setSelected(!activity.getBackgroundToggle().isSelected());
        // The selected state is the flag the start and record buttons read to hand capture to
        // WidgetService instead of running it here.
        if (activity.getBackgroundToggle().isSelected()) {
            activity.backgroundIcon = 2130837691;
            // The label shows the configuration name, a line break and a marker, then one of two
            // strings chosen by the new state.
            activity.showLabel(activity.cameraController.configuration.getName() + "\n" + "> " + activity.getString(2131034319));
            if (AppPrefs.isShowInfoRunBackground(activity)) {
                // The message depends on the record type. The dialog's result comes back under
                // SHOW_INFO_RUN_BACKGROUND, where onActivityResult stores whether to show it
                // again.
                int messageId = activity.cameraController.configuration.getCameraRecordType().equals(Domain.CameraRecordType.TAKE_PICTURE) ? 2131034414 : 2131034413;
                DialogActivity.showInformationResource(activity, messageId, Integer.valueOf(Domain.Action.SHOW_INFO_RUN_BACKGROUND.ordinal()));
            }
        }
        else {
            activity.backgroundIcon = 2130837690;
            activity.showLabel(activity.cameraController.configuration.getName() + "\n" + "> " + activity.getString(2131034318));
        }

        // The icon is redrawn at the current rotation from the field just set, so
        // onRotationChanged will redraw the same icon later.
        activity.getBackgroundToggle().setImageDrawable(BitmapRotator.getRotatedDrawable(activity, activity.backgroundIcon, activity.cameraController.rotation));
    }

    private ImageView getSettingsButton() {
        if (settingsButton == null) {
            settingsButton = ((ImageView)findViewById(R.id.settingsButton));
        }
        return settingsButton;
    }

    /**
     * Static accessor for the info panel, found through its lazy getter.
     */
    public static RelativeLayout getInfoPanelOf(CameraActivity activity) {
        return activity.getInfoPanel();
    }

    private ImageView getModeButton() {
        if (modeButton == null) {
            modeButton = ((ImageView)findViewById(R.id.modeButton));
        }
        return modeButton;
    }

    final ImageView getBackgroundToggle() {
        if (backgroundToggle == null) {
            backgroundToggle = ((ImageView)findViewById(R.id.backgroundToggle));
        }
        return backgroundToggle;
    }

    @Override
    public final void onStarted(int totalShots, Interval interval) {
        try {
            this.getShotCounterLeft().setVisibility(View.VISIBLE);
            this.getShotCounterRight().setVisibility(View.VISIBLE);
            if (totalShots <= 1) {
                this.getShotCounterLeft().setText("0");
                this.getShotCounterRight().setText("0");
            }
            else if (totalShots > 1) {
                this.getShotCounterLeft().setText("0" + "/" + totalShots);
                this.getShotCounterRight().setText("0" + "/" + totalShots);
            }

            if (interval.number > 0) {
                // Three spaces pad each counter on its inner side: after the text on the left
                // label and before it on the right.
                this.getShotCounterLeft().setText(this.getShotCounterLeft().getText() + "   ");
                this.getShotCounterRight().setText("   " + this.getShotCounterRight().getText());
                this.getIntervalLabelLeft().setVisibility(View.VISIBLE);
                this.getIntervalLabelRight().setVisibility(View.VISIBLE);
                this.getLeftChronometer().setVisibility(View.VISIBLE);
                this.getRightChronometer().setVisibility(View.VISIBLE);
                this.getLeftChronometer().stop();
                this.getRightChronometer().stop();
                // Basing both chronometers on the current elapsedRealtime makes them count from
                // zero. Each is stopped before its base changes and started after.
                this.getLeftChronometer().setBase(SystemClock.elapsedRealtime());
                this.getRightChronometer().setBase(SystemClock.elapsedRealtime());
                this.getLeftChronometer().start();
                this.getRightChronometer().start();
                this.getIntervalLabelLeft().setText(" / " + interval.getFormatted());
                this.getIntervalLabelRight().setText(" / " + interval.getFormatted());
            }

            // Start is disabled and hidden while stop is shown, so a second sequence cannot be
            // started until onFinished enables start again.
            this.getStartButton().setEnabled(false);
            this.getStartButton().setVisibility(View.GONE);
            this.getStopButton().setVisibility(View.VISIBLE);
            this.getStopButton().startAnimation(AnimationUtils.loadAnimation(this, 2130968593));
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onProgressStart(final long elapsed) {
        this.handler.post(new Runnable() {
                public void run() {
                    try {
                        CameraActivity.this.getShotCounterLeft().setVisibility(View.VISIBLE);
                        CameraActivity.this.getShotCounterRight().setVisibility(View.VISIBLE);
                        CameraActivity.this.getIntervalLabelLeft().setVisibility(View.VISIBLE);
                        CameraActivity.this.getIntervalLabelRight().setVisibility(View.VISIBLE);
                        CameraActivity.this.getLeftChronometer().setVisibility(View.VISIBLE);
                        CameraActivity.this.getRightChronometer().setVisibility(View.VISIBLE);
                        CameraActivity.this.getLeftChronometer().stop();
                        CameraActivity.this.getRightChronometer().stop();
                        CameraActivity.this.getLeftChronometer().setBase(SystemClock.elapsedRealtime() - elapsed);
                        CameraActivity.this.getRightChronometer().setBase(SystemClock.elapsedRealtime() - elapsed);
                        CameraActivity.this.getLeftChronometer().start();
                        CameraActivity.this.getRightChronometer().start();
                    }
                    catch(Exception e) {
                        DialogActivity.showException(CameraActivity.this, e);
                    }
                }
            });
    }

    @Override
    public final void onFileSaved(AlbumFile albumFile) {
        try {
            this.dismissDialogs();
            this.getRecordButton().setVisibility(View.VISIBLE);
            this.getStopRecordButton().setVisibility(View.GONE);
            if (albumFile != null) {
                this.currentAlbumFile = albumFile;
                this.showThumbnail(albumFile.getBitmapThumbnail());
                this.getThumbnailView().startAnimation(AnimationUtils.loadAnimation(this, 2130968593));
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }

    }

    @Override
    public final void showMessage(String message) {
        DialogActivity.showErrorText(this, message);
    }

    @Override
    public final void onShotTaken(boolean fileSaved, AlbumFile albumFile, boolean updateCounter, int shot, int totalShots, Interval interval) {
        try {
            if (updateCounter) {
                if (totalShots <= 1) {
                    this.getShotCounterLeft().setText(String.valueOf(shot));
                    this.getShotCounterRight().setText(String.valueOf(shot));
                }
                else {
                    this.getShotCounterLeft().setText(shot + "/" + totalShots);
                    this.getShotCounterRight().setText(shot + "/" + totalShots);
                }

                if (interval.number > 0) {
                    this.getShotCounterLeft().setText(this.getShotCounterLeft().getText() + "   ");
                    this.getShotCounterRight().setText("   " + this.getShotCounterRight().getText());
                }
            }

            if (fileSaved) {
                this.currentAlbumFile = albumFile;
                this.showThumbnail(albumFile.getBitmapThumbnail());
                this.getThumbnailView().startAnimation(AnimationUtils.loadAnimation(this, 2130968593));
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }

    }

    @Override
    public final void onRecordingStarted(boolean started, Interval interval) {
        try {
            this.dismissDialogs();
            if (started) {
                this.getLeftChronometer().setVisibility(View.VISIBLE);
                this.getRightChronometer().setVisibility(View.VISIBLE);
                this.getLeftChronometer().stop();
                this.getRightChronometer().stop();
                this.getLeftChronometer().setBase(SystemClock.elapsedRealtime());
                this.getRightChronometer().setBase(SystemClock.elapsedRealtime());
                this.getLeftChronometer().start();
                this.getRightChronometer().start();
                if (interval.number > 0) {
                    this.getIntervalLabelLeft().setVisibility(View.VISIBLE);
                    this.getIntervalLabelRight().setVisibility(View.VISIBLE);
                    this.getIntervalLabelLeft().setText(" / " + interval.getFormatted());
                    this.getIntervalLabelRight().setText(" / " + interval.getFormatted());
                }

                this.getRecordButton().setVisibility(View.GONE);
                this.getStopRecordButton().setVisibility(View.VISIBLE);
                this.getStopRecordButton().startAnimation(AnimationUtils.loadAnimation(this, 2130968593));
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }

    }

    @Override
    public final boolean onProgress(final long current, final long total) {
        this.handler.post(new Runnable() {
                public void run() {
                    try {
                        if (CameraActivity.this.getLoadingBar().getVisibility() != View.VISIBLE) {
                            CameraActivity.this.getLoadingBar().setVisibility(View.VISIBLE);
                        }
                        String text = total > 0 ? (current * 100 / total) + "%" : "";
                        CameraActivity.this.getProgressLabel().setText(text);
                        CameraActivity.this.getFlippedProgressLabel().setText(text);
                    }
                    catch(Exception e) {
                        DialogActivity.showException(CameraActivity.this, e);
                    }
                }
            });
        // Returns the recorder's encrypting flag as it is at call time, not when the posted update
        // runs.
        return this.cameraController.encrypting;
    }

    @Override
    public final void onComplete(final boolean success) {
        this.handler.post(new Runnable() {
                public void run() {
                    try {
                        CameraActivity.this.getProgressLabel().setText("");
                        CameraActivity.this.getFlippedProgressLabel().setText("");
                        CameraActivity.this.getLoadingBar().setVisibility(View.GONE);
                    }
                    catch(Exception e) {
                        DialogActivity.showException(CameraActivity.this, e);
                    }
                }
            });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (action == KeyEvent.ACTION_DOWN) {
                    triggerCapture();
                }

                break;
            }
            default: {
                handled = super.dispatchKeyEvent(event);
                break;
            }
        }

        return handled;
    }

    @Override
    public void finish() {
        super.finish();
        try {
            busy = false;
            AlbumFile.clearBitmaps();
            cameraController.release();
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onRotationChanged() {
        try {
            this.getProtectButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, protectIcon, this.cameraController.rotation));
            this.getFlashButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, flashIcon, this.cameraController.rotation));
            this.getFocusButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, focusIcon, this.cameraController.rotation));
            this.getBackgroundToggle().setImageDrawable(BitmapRotator.getRotatedDrawable(this, backgroundIcon, this.cameraController.rotation));
            this.getModeButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, modeIcon, this.cameraController.rotation));
            this.getConfigButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, 2130837695, this.cameraController.rotation));
            this.getSettingsButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, 2130837706, this.cameraController.rotation));
            this.getCameraSwitchButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, 2130837618, this.cameraController.rotation));
            // Help labels are swapped only in demo builds; otherwise onCreate has hidden both.
            // Rotation 180 uses the flipped copy, and every other rotation uses the plain one.
            if (AppPrefs.isDemoVersion(this)) {
                if (this.cameraController.rotation == 180) {
                    this.getHelpLabel().setVisibility(View.GONE);
                    this.getFlippedHelpLabel().setVisibility(View.VISIBLE);
                }
                else {
                    this.getHelpLabel().setVisibility(View.VISIBLE);
                    this.getFlippedHelpLabel().setVisibility(View.GONE);
                }
            }

            // Progress labels are swapped only while the loading bar is visible. A rotation at any
            // other time leaves their visibility as it was.
            if (this.getLoadingBar().getVisibility() == View.VISIBLE) {
                if (this.cameraController.rotation == 180) {
                    this.getProgressLabel().setVisibility(View.GONE);
                    this.getFlippedProgressLabel().setVisibility(View.VISIBLE);
                }
                else {
                    this.getProgressLabel().setVisibility(View.VISIBLE);
                    this.getFlippedProgressLabel().setVisibility(View.GONE);
                }
            }

            // Only rotation 90 uses the right-side name label and the landscape strip. 0, 180 and
            // 270 all use the left-side ones.
            if (this.cameraController.rotation == 90) {
                this.getLeftNameLabel().setVisibility(View.GONE);
                this.getPortraitStrip().setVisibility(View.GONE);
                this.getRightNameLabel().setVisibility(View.VISIBLE);
                this.getLandscapeStrip().setVisibility(View.VISIBLE);
            }
            else {
                this.getLeftNameLabel().setVisibility(View.VISIBLE);
                this.getPortraitStrip().setVisibility(View.VISIBLE);
                this.getRightNameLabel().setVisibility(View.GONE);
                this.getLandscapeStrip().setVisibility(View.GONE);
            }

            this.loadThumbnail();
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onPreviewStarted() {
        try {
            this.onFocusModeApplied();
            this.onFlashModeApplied();
            this.updateProtectIcon();
            try {
                // The settings button, which also calls switchCamera, is hidden when the recorder
                // reports no front camera. This method never shows it again.
                if (!CameraRecorder.hasFrontCamera(this.cameraController.context)) {
                    this.getSettingsButton().setVisibility(View.GONE);
                }

                AppPrefs.setCurrentCameraType(this, this.cameraController.configuration.getCameraType());
            }
            catch(Exception e) {
                DialogActivity.showException(this, e);
            }

            try {
                if (this.cameraController.configuration.getCameraRecordType().equals(Domain.CameraRecordType.TAKE_PICTURE)) {
                    modeIcon = 2130837707;
                    this.getPictureControls().setVisibility(View.VISIBLE);
                    this.getVideoControls().setVisibility(View.GONE);
                    // In picture mode the background toggle appears only for more than one shot;
                    // in video mode it always appears.
                    if (this.cameraController.configuration.getNumberShots() > 1) {
                        this.getBackgroundToggle().setVisibility(View.VISIBLE);
                    }
                    else {
                        this.getBackgroundToggle().setVisibility(View.GONE);
                    }
                }
                else {
                    modeIcon = 2130837708;
                    this.getPictureControls().setVisibility(View.GONE);
                    this.getVideoControls().setVisibility(View.VISIBLE);
                    this.getBackgroundToggle().setVisibility(View.VISIBLE);
                }

                this.getModeButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, modeIcon, this.cameraController.rotation));
                AppPrefs.setCurrentCameraType(this, this.cameraController.configuration.getCameraType());
            }
            catch(Exception e) {
                DialogActivity.showException(this, e);
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }

    }

    @Override
    public final void onFlashModeApplied() {
        try {
            String flashMode = this.cameraController.configuration.getFlashMode();
            if (this.cameraController.hasFlash()) {
                this.getFlashButton().setVisibility(View.VISIBLE);
                if (flashMode.equals("auto")) {
                    flashIcon = 2130837641;
                }
                else if (!flashMode.equals("on") && !flashMode.equals("torch")) {
                    flashIcon = 2130837642;
                }
                else {
                    flashIcon = 2130837643;
                }

                this.getFlashButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, flashIcon, this.cameraController.rotation));
            }
            else {
                this.getFlashButton().setVisibility(View.GONE);
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onFocusModeApplied() {
        try {
            if (this.cameraController.configuration.getCameraRecordType().equals(Domain.CameraRecordType.RECORD_VIDEO)) {
                this.getFocusButton().setVisibility(View.GONE);
            }
            else if (!this.cameraController.hasAutoFocus()) {
                this.getFocusButton().setVisibility(View.GONE);
            }
            else {
                if (this.cameraController.configuration.getFocusMode().equals("auto")) {
                    focusIcon = 2130837645;
                }
                else {
                    focusIcon = 2130837644;
                }

                this.getFocusButton().setVisibility(View.VISIBLE);
                this.getFocusButton().setImageDrawable(BitmapRotator.getRotatedDrawable(this, focusIcon, this.cameraController.rotation));
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == Domain.Action.CONFIGURATIONS.ordinal()) {
                AlbumFile.clearBitmaps();
                this.showBusyAndLoad();
            }
            else if (requestCode == Domain.Action.RATE_APPLICATION.ordinal() && resultCode == RESULT_OK) {
                PhotoCryptUtils.markApplicationRated(this);
            }
            else if (requestCode == Domain.Action.ALBUM.ordinal() && resultCode == RESULT_OK) {
                this.showBusyAndLoad();
            }
            else if (requestCode == Domain.Action.SHOW_INFO_CAMERA.ordinal()) {
                // The dialog keeps showing unless the result carries PARAM_NOT_SHOW_AGAIN set to
                // true. Missing data or extras count as show again. The same rule follows for the
                // background dialog.
                AppPrefs.setShowInfoCamera(this, data == null || data.getExtras() == null || !data.getExtras().getBoolean("PARAM_NOT_SHOW_AGAIN"));
            }
            else if (requestCode == Domain.Action.SHOW_INFO_RUN_BACKGROUND.ordinal()) {
                AppPrefs.setShowInfoRunBackground(this, data == null || data.getExtras() == null || !data.getExtras().getBoolean("PARAM_NOT_SHOW_AGAIN"));
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (this.cameraController.recording) {
                this.cameraController.stopRecording();
            }
            else if (this.cameraController.capturing) {
                this.cameraController.stopPictureSequence();
            }
            else {
                super.onBackPressed();
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The controller is built before anything else because every later step and callback
            // reads it.
            this.cameraController = new CameraRecorder(this, this.handler, this, this);
            // A protected capture is saved with the stored password's key, as the widget service
            // loads it: the album may not have been unlocked yet.
            PhotoCryptUtils.loadKey(this);
            // On a device without a camera this only shows an error dialog; setup continues.
            if (!CameraRecorder.hasCamera(this.cameraController.context)) {
                DialogActivity.showErrorResource(this, 2131034497);
            }
            this.setContentView(2130903070);
            this.hideActionBar();

            this.getWindow().setFormat(PixelFormat.UNKNOWN);
            SurfaceView surfaceView = ((SurfaceView)this.findViewById(R.id.surface_camera));
            // The surface is handed to the controller right after the layout is set. The touch
            // listener below reads the same surfaceView through the controller.
            this.cameraController.setSurfaceView(surfaceView);
            // The layout stays fixed in landscape, and rotation is shown by redrawing icons and
            // swapping the paired labels in onRotationChanged.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The screen stays on while this window is shown.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Touch focus is wired only on API level 14 and above, the level that added Camera
            // focus areas.
            if (PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.cameraController.surfaceView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {
                            // Only the first touch of a gesture focuses. Other events return false
                            // and are not consumed.
                            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                                return false;
                            }
                            CameraActivity.focusOnTouch(CameraActivity.this, event);
                            return true;
                        }
                    });
            }

            // showAnimation is shared by the tapped panel buttons and the overlay. Its listener is
            // the same showListener whose clickedView showPanel sets.
            this.showAnimation = AnimationUtils.loadAnimation(this, 2130968593);
            this.showAnimation.setAnimationListener(this.showListener);
            this.hideAnimation = AnimationUtils.loadAnimation(this, 2130968592);
            this.hideAnimation.setAnimationListener(this.hideListener);
            // The overlay layout is added over the whole window.
            this.addContentView(LayoutInflater.from(this.getBaseContext()).inflate(2130903073, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Each panel button acts through showListener once its animation ends.
            View.OnClickListener panelListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.showPanel(CameraActivity.this, view);
                    }
                };
            // These lookups run after addContentView, so ids from the main layout and the overlay
            // are both found. Each id gets the same listener.
            for (int id : new int[] {R.id.camera_panel_layout_imagebutton_getProfessionalVersion, R.id.camera_panel_layout_imagebutton_getProfessionalVersionText,
                    R.id.camera_panel_layout_imagebutton_configurations, R.id.camera_panel_layout_imagebutton_album, R.id.camera_panel_layout_imagebutton_flashMode,
                    R.id.camera_panel_layout_imagebutton_protectionMode, R.id.camera_panel_layout_imagebutton_camConfigurations, R.id.camera_panel_layout_imagebutton_cameraNumber,
                    R.id.camera_panel_layout_imagebutton_cameraRecordType, R.id.camera_panel_layout_imagebutton_focusMode, R.id.camera_panel_layout_imagebutton_backgroundMode}) {
                this.findViewById(id).setOnClickListener(panelListener);
            }
            // Demo builds show both help labels; onRotationChanged then keeps only the one that
            // matches the rotation.
            if (AppPrefs.isDemoVersion(this)) {
                this.getHelpLabel().setVisibility(View.VISIBLE);
                this.getFlippedHelpLabel().setVisibility(View.VISIBLE);
            }
            else {
                this.getHelpLabel().setVisibility(View.GONE);
                this.getFlippedHelpLabel().setVisibility(View.GONE);
            }

            if (AppPrefs.isShowInfoCamera(this)) {
                // Its result comes back under SHOW_INFO_CAMERA, where onActivityResult stores
                // whether to show it again.
                DialogActivity.showInformationResource(this, 2131034394, Integer.valueOf(Domain.Action.SHOW_INFO_CAMERA.ordinal()));
            }
            // With no other dialog at this opening, an app not rated yet asks for its rating.
            else if (!AppPrefs.isApplicationRated(this)) {
                DialogActivity.showQuestionResource(this, R.string.question_rate_application, Integer.valueOf(Domain.Action.RATE_APPLICATION.ordinal()));
            }

            // Start and record follow one rule: with the background toggle selected, capture is
            // handed to WidgetService; otherwise it runs here through triggerCapture.
            this.getStartButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (CameraActivity.this.getBackgroundToggle().isSelected()) {
                            CameraActivity.runInBackground(CameraActivity.this);
                        }
                        else {
                            CameraActivity.this.triggerCapture();
                        }
                    }
                });
            this.getStopButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Stop here ends a picture sequence; the matching stop for video is on
                            // the stop-record button below.
                            CameraActivity.this.cameraController.stopPictureSequence();
                        }
                        catch(Exception e) {
                            DialogActivity.showException(CameraActivity.this, e);
                        }
                    }
                });
            this.getRecordButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (CameraActivity.this.getBackgroundToggle().isSelected()) {
                            CameraActivity.runInBackground(CameraActivity.this);
                        }
                        else {
                            CameraActivity.this.triggerCapture();
                        }
                    }
                });
            this.getStopRecordButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            CameraActivity.this.cameraController.stopRecording();
                        }
                        catch(Exception e) {
                            DialogActivity.showException(CameraActivity.this, e);
                        }
                    }
                });
            // overlayLayout is looked up here, not through a getter. Tapping it runs showAnimation
            // on the info panel, with the panel as the clicked view.
            if (this.overlayLayout == null) {
                this.overlayLayout = ((RelativeLayout)this.findViewById(R.id.overlayLayout));
            }

            this.overlayLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.showPanel(CameraActivity.this, CameraActivity.this.getInfoPanel());
                    }
                });
            this.getConfigButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            CameraActivity.this.dismissDialogs();
                            CameraActivity.this.openConfigurationsWithResult(CameraActivity.this.cameraController.configuration, Domain.Action.CONFIGURATIONS);
                        }
                        catch(Exception e) {
                            DialogActivity.showException(CameraActivity.this, e);
                        }

                    }
                });
            // The settings button and the camera switch button both call switchCamera.
            this.getSettingsButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.switchCamera(CameraActivity.this);
                    }
                });
            this.getModeButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.toggleRecordType(CameraActivity.this);
                    }
                });
            this.getFlashButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.toggleFlashMode(CameraActivity.this);
                    }
                });
            this.getFocusButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.toggleFocusMode(CameraActivity.this);
                    }
                });
            this.getProtectButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.toggleProtected(CameraActivity.this);
                    }
                });
            this.getCameraSwitchButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.switchCamera(CameraActivity.this);
                    }
                });
            // A tap on either help label starts the hide animation on the info panel, as showLabel
            // does.
            this.getHelpLabel().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.this.getInfoPanel().startAnimation(CameraActivity.this.hideAnimation);
                    }
                });
            this.getFlippedHelpLabel().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.this.getInfoPanel().startAnimation(CameraActivity.this.hideAnimation);
                    }
                });
            // The toggle starts unselected, with its unselected icon, each time the activity is
            // created. Background mode therefore never carries over into a new instance.
            this.getBackgroundToggle().setSelected(false);
            backgroundIcon = 2130837690;
            this.getBackgroundToggle().setImageDrawable(BitmapRotator.getRotatedDrawable(this, backgroundIcon, this.cameraController.rotation));
            this.getBackgroundToggle().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CameraActivity.toggleBackgroundMode(CameraActivity.this);
                    }
                });
        }
        catch(Exception e) {
            // Any setup failure shows the exception and ends the activity through
            // finishWithCancel.
            DialogActivity.showException(this, e);
            this.finishWithCancel();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // After the superclass call, the temporary album files are deleted and the controller
            // is destroyed.
            super.onDestroy();
            AlbumFile.deleteTempFiles();
            this.cameraController.destroy();
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The camera is released on every pause. onResume restarts the preview only once a
            // preview width above zero is known.
            this.cameraController.release();
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The name shown comes from the configuration that onStart has just rebuilt.
            this.showLabel(this.cameraController.configuration.getName());
            // onPause released the camera. Once the surface has been shown, no surfaceChanged
            // follows a screen floated over this one (a dialog), so the preview starts here.
            if (this.cameraController.camera == null && this.cameraController.previewWidth > 0) {
                this.cameraController.startPreview();
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // A running WidgetService is stopped on entry and on each return to this screen;
            // runInBackground starts it again when capture is handed off.
            if (PhotoCryptUtils.isServiceRunning(this, WidgetService.class)) {
                this.stopService(new Intent(this, WidgetService.class));
            }
            // The configuration is rebuilt from the stored camera type on every start, replacing
            // whatever the toggles left in memory.
            this.cameraController.configuration = CameraConfiguration.getCameraConfiguration(this, AppPrefs.getCameraType(this));
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onRecordingReady() {
    }

    @Override
    public final void onPreviewSetupEnded() {
        // The controls that need an open camera are hidden when the device reports no camera or
        // the camera is null, and shown otherwise.
        try {
            if (!CameraRecorder.hasCamera(this.cameraController.context) || this.cameraController.camera == null) {
                this.getTopControls().setVisibility(View.GONE);
                this.getFlashButton().setVisibility(View.GONE);
                this.getFocusButton().setVisibility(View.GONE);
                this.getCameraSwitchButton().setVisibility(View.GONE);
            }
            else {
                this.getTopControls().setVisibility(View.VISIBLE);
                this.getFlashButton().setVisibility(View.VISIBLE);
                this.getFocusButton().setVisibility(View.VISIBLE);
                this.getCameraSwitchButton().setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onPictureStarting() {
        try {
            // Start is shown but stays disabled until onReadyToCapture or onFinished enables it.
            this.getStartButton().setEnabled(false);
            this.getStartButton().setVisibility(View.VISIBLE);
            this.getStopButton().setVisibility(View.GONE);
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onFinished() {
        try {
            this.getLeftChronometer().stop();
            this.getRightChronometer().stop();
            new Thread(new Runnable() {
                    public void run() {
                        try {
                            AlbumFile albumFile = CameraActivity.this.currentAlbumFile;
                            CameraActivity.this.showThumbnail(albumFile != null ? albumFile.getBitmapThumbnail() : null);
                        }
                        catch(Exception e) {
                            DialogActivity.showException(CameraActivity.this, e);
                        }
                    }
                }).start();
            this.getStartButton().setEnabled(true);
            this.getStartButton().setVisibility(View.VISIBLE);
            this.getStopButton().setVisibility(View.GONE);
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onLoading() {
        try {
            // onFileSaved, onRecordingStarted and the config button close dialogs through
            // dismissDialogs.
            this.ensureLoadingDialog();
        }
        catch(Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    public final void onReadyToCapture() {
        this.handler.post(new Runnable() {
                public void run() {
                    try {
                        CameraActivity.this.getStartButton().setEnabled(true);
                    }
                    catch(Exception e) {
                        DialogActivity.showException(CameraActivity.this, e);
                    }
                }
            });
    }
}
