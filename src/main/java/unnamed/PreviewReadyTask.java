/*
 * Tells the listener that the preview is running and capture may start; it is posted only when a
 * listener exists, so it has no null check.
 */
package unnamed;

class PreviewReadyTask implements Runnable {

    private final CameraRecorder recorder;

    PreviewReadyTask(final CameraRecorder cameraRecorder) {

        recorder = cameraRecorder;
    }

    @Override
    public void run() {
        recorder.listener.onPreviewStarted();
        recorder.listener.onReadyToCapture();
    }
}
