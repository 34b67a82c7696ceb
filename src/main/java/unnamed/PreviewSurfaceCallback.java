/*
 * Ties the recorder to the preview surface's life: creation starts orientation tracking, and each
 * size change stores the new size and reruns the preview setup.
 */
package unnamed;

import android.view.SurfaceHolder;

import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {

    private final CameraRecorder recorder;

    PreviewSurfaceCallback(final CameraRecorder cameraRecorder) {
        recorder = cameraRecorder;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {

        try {
            // startPreview reads these fields to pick the best preview size, so they must be set
            // before the call.
            recorder.previewWidth = width;
            recorder.previewHeight = height;
            recorder.startPreview();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        CameraRecorder.enableOrientation(recorder);
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
    }
}
