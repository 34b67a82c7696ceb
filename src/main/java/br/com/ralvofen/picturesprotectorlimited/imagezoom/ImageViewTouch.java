package br.com.ralvofen.picturesprotectorlimited.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.EaseOutCubic;
import unnamed.ImageViewGestureListener;
import unnamed.ImageViewScaleListener;
import unnamed.RotatedBitmap;

/**
 * Image view that zooms (pinch, double tap, zoomTo) and pans (drag, fling). The bitmap is fitted
 * to the view (scale 1) and the user's zoom and pan sit on top of that fit, between the fit and
 * getMaxScale(); the image is kept centred or against the view's edges.
 */
public class ImageViewTouch extends ImageView {
    public ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /** The current zoom, as getScale(); above 1 the viewer does not swipe to another file. */
    public float currentScaleFactor = 1;
    /** True while a pinch is in progress. */
    public boolean scaling;
    /** The user pinched: a new size keeps the zoom instead of fitting again. */
    public boolean userScaled;
    /** 1: the next double tap zooms in further; -1: it goes back to the fit. */
    public int zoomDirection = 1;
    private RotatedBitmap bitmapDisplayed = new RotatedBitmap(null, 0);
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final Handler handler = new Handler();

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ImageViewScaleListener(this));
        gestureDetector = new GestureDetector(context, new ImageViewGestureListener(this), null, true);
    }

    /**
     * Shows the bitmap; with reset it is fitted to the view and the zoom starts again.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        super.setImageBitmap(bitmap);
        bitmapDisplayed = new RotatedBitmap(bitmap, 0);
        if (reset) {
            suppMatrix.reset();
            currentScaleFactor = 1;
            zoomDirection = 1;
            userScaled = false;
        }
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && !userScaled) {
            suppMatrix.reset();
            currentScaleFactor = 1;
        }
        fit();
    }

    /** The zoom over the fit to the view (1 = fitted). */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Up to four times the larger of the bitmap's width and height ratios to the view, at least 1. */
    public float getMaxScale() {
        if (bitmapDisplayed.bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1;
        }
        return Math.max(1, 4 * Math.max((float) bitmapDisplayed.displayWidth / getWidth(),
                (float) bitmapDisplayed.displayHeight / getHeight()));
    }

    /**
     * The double-tap cycle: steps of a third of maxScale up to maxScale, then back to the fit.
     */
    public float nextDoubleTapScale(float scale, float maxScale) {
        if (zoomDirection == -1) {
            zoomDirection = 1;
            return 1;
        }
        float step = maxScale / 3;
        if (scale + step * 2 <= maxScale) {
            return scale + step;
        }
        zoomDirection = -1;
        return maxScale;
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Zooms about (centerX, centerY), at most to getMaxScale(). */
    public void zoomTo(float scale, float centerX, float centerY) {
        float delta = Math.min(scale, getMaxScale()) / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        currentScaleFactor = getScale();
    }

    public void animateZoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float oldScale = getScale();
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            public void run() {
                float time = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                zoomTo(oldScale + EaseOutCubic.interpolate(time, scale - oldScale, durationMs), centerX, centerY);
                if (time < durationMs) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
    }

    /** Pans by (dx, dy) over 300 ms, slowing down towards the end. */
    public void flingBy(final float dx, final float dy) {
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            float doneX;
            float doneY;

            public void run() {
                float time = Math.min(300, SystemClock.uptimeMillis() - start);
                float x = EaseOutCubic.interpolate(time, dx, 300);
                float y = EaseOutCubic.interpolate(time, dy, 300);
                panBy(x - doneX, y - doneY);
                doneX = x;
                doneY = y;
                if (time < 300) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        scaling = scaleDetector.isInProgress();
        // a pinch may leave the image smaller than the fit; it springs back when released
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getScale() < 1) {
            animateZoomTo(1, getWidth() / 2f, getHeight() / 2f, 200);
        }
        return true;
    }

    /** Fits the bitmap into the view, centred. */
    private void fit() {
        baseMatrix.reset();
        if (bitmapDisplayed.bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / bitmapDisplayed.displayWidth,
                    (float) getHeight() / bitmapDisplayed.displayHeight);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - bitmapDisplayed.displayWidth * scale) / 2,
                    (getHeight() - bitmapDisplayed.displayHeight * scale) / 2);
        }
        center();
    }

    /** Centres the image where it is smaller than the view, else keeps the view covered. */
    private void center() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        if (bitmapDisplayed.bitmap != null) {
            RectF rect = new RectF(0, 0, bitmapDisplayed.displayWidth, bitmapDisplayed.displayHeight);
            displayMatrix.mapRect(rect);
            suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
            displayMatrix.set(baseMatrix);
            displayMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(displayMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start < size) {
            return (size - end - start) / 2;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
