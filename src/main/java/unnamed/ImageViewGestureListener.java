/*
 * Turns double taps, flings and one-finger drags on an ImageViewTouch into zoom and pan calls on
 * that view. Fling and scroll read the view's scaleDetector and do nothing while a pinch is in
 * progress. Double tap writes currentScaleFactor, so a later pinch in ImageViewScaleListener
 * starts from the double-tap result.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import br.com.ralvofen.picturesprotectorlimited.imagezoom.ImageViewTouch;

public final class ImageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch view;

    public ImageViewGestureListener(final ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        final float scale = this.view.getScale();
        final float target = this.view.nextDoubleTapScale(scale, this.view.getMaxScale());
        // Clamps the target to between 0.9 and the maximum scale. With a maximum of 4, a target of
        // 0.5 becomes 0.9 and a target of 6 becomes 4.
        final float newScale = Math.min(this.view.getMaxScale(), Math.max(target, 0.9F));
        this.view.currentScaleFactor = newScale;
        this.view.animateZoomTo(newScale, event.getX(), event.getY(), 200.0F);
        this.view.invalidate();
        return super.onDoubleTap(event);
    }

    @Override
    public final boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
        boolean handled = false;
        // Multi-finger flings, flings during a pinch and flings with no start event are ignored
        // and return false.
        if(event1 != null && event1.getPointerCount() <= 1 && event2.getPointerCount() <= 1 && !this.view.scaleDetector.isInProgress()) {
            float deltaX = event2.getX() - event1.getX();
            float deltaY = event2.getY() - event1.getY();
            // Only flings faster than 800 on either axis move the image, and then by half the drag
            // distance. For example, a 300-pixel horizontal drag pans by 150.
            if (Math.abs(velocityX) > 800.0F || Math.abs(velocityY) > 800.0F) {
                this.view.flingBy(deltaX / 2.0F, deltaY / 2.0F);
                this.view.invalidate();
            }
            handled = super.onFling(event1, event2, velocityX, velocityY);
        }
        return handled;
    }

    @Override
    public final boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
        boolean handled = false;
        if(
                event1 != null
                && event2 != null
                && event1.getPointerCount() <= 1
                && event2.getPointerCount() <= 1) {
            if(!this.view.scaleDetector.isInProgress()) {
                // At a scale of exactly 1 drags are ignored, so an unzoomed image does not pan.
                // The distances are negated because they are reported as the previous position
                // minus the current one.
                if(this.view.getScale() != 1.0F) {
                    this.view.panBy(-distanceX, -distanceY);
                    this.view.invalidate();
                    handled = super.onScroll(event1, event2, distanceX, distanceY);
                }
            }
        }
        return handled;
    }
}
