/*
 * Posted to the recorder's handler when saving a picture fails: it closes the shot as failed, then
 * reports the error.
 */
package unnamed;

class PictureSaveErrorTask implements Runnable {

    private final PictureSaver pictureSaver;
    private final Exception e;

    PictureSaveErrorTask(final PictureSaver instance, final Exception exception) {
        pictureSaver = instance;
        e = exception;
    }

    @Override
    public void run() {
        pictureSaver.recorder.onTakePictureCompleted(false, null);
        pictureSaver.recorder.onError(e);
    }
}
