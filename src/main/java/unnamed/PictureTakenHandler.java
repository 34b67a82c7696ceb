/*
 * Takes the camera's JPEG bytes: a cancelled capture is closed here, otherwise a new PictureSaver
 * thread saves them so the callback returns quickly.
 */
package unnamed;

import android.hardware.Camera;

class PictureTakenHandler implements Camera.PictureCallback {

    private final CameraRecorder recorder;

    PictureTakenHandler(final CameraRecorder cameraRecorder) {
        recorder = cameraRecorder;
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {

        if (recorder.cancelled) {
            recorder.stopPictureSequence();
        } else {
            new Thread(new PictureSaver(recorder, data)).start();
        }
    }
}
