/*
 * Makes the preview images for a saved picture on its own thread. One is a small thumbnail from a
 * downsampled decode, rotated for display; the other is a screen-size image, made unless the file
 * is small. Failures in either step are only logged, so succeeded stays false only if something
 * outside those tries throws. The finally always posts ThumbnailDoneTask, which continues or ends
 * the capture on the handler thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

class ThumbnailSaver implements Runnable {

    final CameraRecorder recorder;
    private final byte[] data;
    final AlbumFile albumFile;
    boolean succeeded;

    ThumbnailSaver(final CameraRecorder cameraRecorder, final byte[] dataValue, final AlbumFile albumFileValue) {
        recorder = cameraRecorder;
        data = dataValue;
        albumFile = albumFileValue;
        succeeded = false;
    }

    @Override
    public void run() {
        try {
            Bitmap thumbnail;
            Bitmap rotatedThumbnail = null;

            try {
                Bitmap bitmapToSave;
                if (data == null) {
                    bitmapToSave = null;
                } else {
                    // Fazer o bitmap assim para ficar mais leve o thumbnail
                    bitmapToSave = BitmapFactory.decodeByteArray(data, 0, data.length, BitmapRotator.getSampleOptions(data, 100, 100));
                    bitmapToSave = BitmapRotator.createThumbnail(bitmapToSave);
                }

                // The unrotated thumbnail is saved to the file; only the copy kept in memory is
                // rotated by albumFile.
                albumFile.saveThumbnail(bitmapToSave);
                thumbnail = bitmapToSave;

                rotatedThumbnail = albumFile.rotate(thumbnail);

                albumFile.setBitmapThumbnail(rotatedThumbnail);
            } catch (final Exception e) {
                LogUtil.error(e);
            }

            // Salvar a imagem em tela somente se não estiver muito pequeno
            if (!albumFile.isSmallFileSize()) {
                try {
                    // Salvar Screen File
                    final Bitmap screenImage = BitmapRotator.decodeForScreen(data);

                    albumFile.saveScreenFile(screenImage);

                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }

            succeeded = true;

        } finally {
            recorder.handler.post(new ThumbnailDoneTask(this));
        }

    }
}
