/*
 * Saves one captured JPEG on a worker thread. In the demo version the JPEG is first decoded,
 * watermarked and re-encoded. It is then written either encrypted, with a .ptc suffix, or as a
 * plain and possibly hidden file under the root folder. A non-zero EXIF orientation goes into a
 * side file, and ThumbnailSaver is started on its own thread to finish the shot. Any failure is
 * posted to the handler as PictureSaveErrorTask, so the recorder's state changes on that thread.
 */
package unnamed;

import android.graphics.Bitmap;

import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.util.Date;

class PictureSaver implements Runnable {

    final CameraRecorder recorder;
    private final byte[] data;

    PictureSaver(final CameraRecorder cameraRecorder, final byte[] dataValue) {
        recorder = cameraRecorder;
        data = dataValue;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            byte[] save = data;

            // Only this branch sets bitmap, so the finally recycles only the decoded watermark
            // image.
            if (AppPrefs.isDemoVersion(recorder.context)) {
                bitmap = BitmapRotator.decodeBytes(save);
                bitmap = CameraRecorder.addWatermark(recorder, bitmap);
                save = BitmapRotator.compressToJpeg(bitmap);
            }

            final String fileName = DateFormatUtil.format(new Date()) + ".jpg";
            final String fileNameEncrypted = fileName + ".ptc";

            AlbumFile file;

            if (recorder.configuration.isProtected()) {
                file = new AlbumFile(new File(PhotoCryptUtils.getRootDir().getAbsolutePath() + File.separator + fileNameEncrypted));
                final byte[] encryptBytes = AesCipher.instance.encryptBytes(save);
                FileExtensions.writeFile(file.getFile().getParentFile().getAbsolutePath(), file.getName(), encryptBytes);

            } else {
                String fileNameSuccess;

                if (recorder.configuration.isInvisible()) {
                    // A leading dot marks the file as hidden by Unix convention, and hidden files
                    // also skip the media scan below.
                    fileNameSuccess = "." + fileName;
                } else {
                    fileNameSuccess = fileName;
                }

                file = new AlbumFile(new File(PhotoCryptUtils.getRootDir().getAbsolutePath() + File.separator + fileNameSuccess));
                FileExtensions.writeFile(file.getFile().getParentFile().getAbsolutePath(), file.getName(), save);

                if (!recorder.configuration.isInvisible()) {
                    // atualizar a media store
                    PhotoCryptUtils.scanFileAsync(recorder.context, recorder.handler, file.getFile());
                }
            }

            // Uses captureOrientation, which takePicture set, so turning the device after the shot
            // has no effect; 0 means no side file is written.
            final int orientation = CameraRecorder.computeRotation(recorder);

            if (orientation != 0) {
                // Salvando a orientação do arquivo se necessário
                FileExtensions.writeText(file.getOrientationFile(), String.valueOf(orientation));
            }

            // Gets the possibly watermarked bytes, not the raw callback data.
            new Thread(new ThumbnailSaver(recorder, save, file)).start();

        } catch (Exception e) {
            recorder.handler.post(new PictureSaveErrorTask(this, e));

        } finally {
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                } catch (final Exception e) {
                    LogUtil.error(e);
                }
            }
        }
    }
}
