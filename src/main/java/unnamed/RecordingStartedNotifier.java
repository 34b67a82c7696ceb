/*
 * Runs on the recorder's handler after the start attempt. On success the listener gets the
 * configured duration; on failure an error is shown and the start is undone.
 */
package unnamed;

class RecordingStartedNotifier implements Runnable {

    private final VideoRecordingStarter videoStarter;

    RecordingStartedNotifier(final VideoRecordingStarter instance) {

        videoStarter = instance;
    }

    @Override
    public void run() {
        if (videoStarter.started) {
            if (videoStarter.recorder.listener != null) {
                videoStarter.recorder.listener.onRecordingStarted(videoStarter.started, videoStarter.recorder.configuration.getDuration());
            }
        } else {
            // Some error was thrown
            videoStarter.recorder.notifyError(2131034355);
            // The torch goes back to on and the media recorder is released before recording is
            // cleared. onFileSaved(null) then tells the listener that no file came of it.
            CameraRecorder.turnTorchOff(videoStarter.recorder);
            CameraRecorder.releaseRecorder(videoStarter.recorder);
            // Nothing records now, so a new start is taken again.
            videoStarter.recorder.recording = false;

            if (videoStarter.recorder.listener != null) {
                videoStarter.recorder.listener.onFileSaved(null);
            }
        }
    }
}
