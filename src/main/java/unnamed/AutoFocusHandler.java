/*
 * Runs after the camera's focus attempt, whether or not focus succeeded: it takes the shot, or
 * ends the sequence if the capture was cancelled during focusing.
 */
package unnamed;

import android.hardware.Camera;

class AutoFocusHandler implements Camera.AutoFocusCallback {

    private final CameraRecorder recorder;

    AutoFocusHandler(final CameraRecorder cameraRecorder) {
        recorder = cameraRecorder;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        try {
            if (recorder.cancelled) {
                recorder.stopPictureSequence();
            } else {
                recorder.takePicture();
            }
        } catch (Exception e) {
            // The failure is first closed as a finished shot, which ends the capture, and only
            // then reported.
            recorder.onTakePictureCompleted(false, null);
            recorder.onError(e);
        }
    }
}
