/*
 * Posted last by VideoRecordingStopper, even on error: it unmutes and gives the listener the saved
 * file, null when none was produced.
 */
package unnamed;

class RecordingStopNotifier implements Runnable {

    private final VideoRecordingStopper videoStopper;

    RecordingStopNotifier(final VideoRecordingStopper instance) {

        videoStopper = instance;
    }

    @Override
    public void run() {
        videoStopper.recorder.muteShutter(false);

        if (videoStopper.recorder.listener != null) {
            videoStopper.recorder.listener.onFileSaved(videoStopper.savedFile);
        }
    }
}
