/*
 * Applies pinch gestures to an ImageViewTouch by multiplying the stored currentScaleFactor by each
 * event's factor and zooming around the pinch focus point.
 */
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
        // Compounds the stored factor rather than getScale. For example, a stored 2 times 1.1
        // gives 2.2, which is clamped to between 0.9 and the maximum before zooming and storing.
        float scale = this.view.currentScaleFactor * detector.getScaleFactor();
        scale = Math.min(this.view.getMaxScale(), Math.max(scale, 0.9F));
        this.view.zoomTo(scale, detector.getFocusX(), detector.getFocusY());
        this.view.currentScaleFactor = Math.min(this.view.getMaxScale(), Math.max(scale, 0.9F));
        this.view.zoomDirection = 1;
        this.view.invalidate();
        return true;
    }
}
