package unnamed;

import android.view.ScaleGestureDetector;

import br.com.ralvofen.picturesprotectorlimited.imagezoom.ImageViewTouch;

public final class ImageViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ImageViewTouch view;

    public ImageViewScaleListener(final ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        this.view.userScaled = true;
        detector.getCurrentSpan();
        detector.getPreviousSpan();
        float f1 = (float)(this.view.currentScaleFactor * detector.getScaleFactor());
        f1 = Math.min(this.view.getMaxScale(), Math.max(f1, 0.9F));
        this.view.zoomTo(f1, detector.getFocusX(), detector.getFocusY());
        this.view.currentScaleFactor = Math.min(this.view.getMaxScale(), Math.max(f1, 0.9F));
        this.view.zoomDirection = 1;
        this.view.invalidate();
        return true;
    }
}
