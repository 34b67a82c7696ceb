/*
 * Closes the shot on the handler thread once ThumbnailSaver finishes, passing its success flag and
 * file to onTakePictureCompleted.
 */
package unnamed;

class ThumbnailDoneTask implements Runnable {

    private final ThumbnailSaver thumbnailSaver;

    ThumbnailDoneTask(final ThumbnailSaver instance) {

        thumbnailSaver = instance;
    }

    @Override
    public void run() {
        thumbnailSaver.recorder.onTakePictureCompleted(thumbnailSaver.succeeded, thumbnailSaver.albumFile);
    }
}
