/*
 * Posted by VideoRecordingStarter only when a listener exists, so it calls onRecordingReady
 * without a null check.
 */
package unnamed;

class RecordingReadyTask implements Runnable {

    private final VideoRecordingStarter videoStarter;

    RecordingReadyTask(final VideoRecordingStarter starter) {

        videoStarter = starter;
    }

    @Override
    public void run() {
        videoStarter.recorder.listener.onRecordingReady();
    }
}
