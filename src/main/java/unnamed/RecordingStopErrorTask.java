package unnamed;

class RecordingStopErrorTask implements Runnable {

    private final VideoRecordingStopper videoStopper;
    private final Exception e;

    RecordingStopErrorTask(final VideoRecordingStopper instance, final Exception exception) {
        videoStopper = instance;
        e = exception;
    }

    @Override
    public void run() {
        // Posted before RecordingStopNotifier, so the listener gets the error and then
        // onFileSaved(null).
        videoStopper.recorder.onError(e);
    }
}
