package unnamed;

import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;

/**
 * What a CameraRecorder tells its screen. Calls come on the recorder's handler thread, except
 * showMessage, which comes on the thread that met the error.
 */
public interface CameraCallback {

    /** A picture sequence started. */
    void onStarted(int totalShots, Interval interval);

    /** A recording was saved; null when it failed. */
    void onFileSaved(AlbumFile albumFile);

    /** An error, already resolved to its text. */
    void showMessage(String message);

    /** A picture was taken (fileSaved false when saving failed). */
    void onShotTaken(boolean fileSaved, AlbumFile albumFile, boolean updateCounter, int shot, int totalShots, Interval interval);

    /** A recording started, or failed to. */
    void onRecordingStarted(boolean started, Interval interval);

    /** The device rotation changed. */
    void onRotationChanged();

    /** The camera preview is running. */
    void onPreviewStarted();

    /** The flash mode was applied. */
    void onFlashModeApplied();

    /** The focus mode was applied. */
    void onFocusModeApplied();

    /** The recorder is ready to record. */
    void onRecordingReady();

    /** Preview setup ended, with or without a camera. */
    void onPreviewSetupEnded();

    /** A single picture is about to be taken. */
    void onPictureStarting();

    /** A capture ended. */
    void onFinished();

    /** A recording is being stopped and saved. */
    void onLoading();

    /** The camera is ready for a capture. */
    void onReadyToCapture();
}
