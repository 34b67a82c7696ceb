/*
 * Tests of ImageViewTouch zooming, panning and double taps. A 400 × 300 bitmap is shown in a view
 * laid out at 400 × 300, so the fit scale is 1. touch sends an event at the view's centre (200,
 * 150) with the given time as both down time and event time, and settle idles the main looper 300
 * ms so posted zoom steps can finish.
 */
package br.com.ralvofen.picturesprotectorlimited.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {

    private ImageViewTouch view;

    @Before
    public void showBitmapOfTheViewsSize() {
        view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmapReset(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), true);
        view.layout(0, 0, 400, 300);
    }

    private void touch(int action, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 200, 150, 0));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void zoomStaysBetweenFitAndMaximumAndAZoomedViewSaysSo() {
        // The maximum scale for this bitmap and view is 4.
        assertEquals(4f, view.getMaxScale(), 0.001f);
        view.zoomTo(1.1f);
        assertTrue(view.currentScaleFactor > 1);
        // Asking for 100 is clamped to the maximum, and currentScaleFactor follows the clamped
        // value.
        view.zoomTo(100);
        assertEquals(4f, view.getScale(), 0.001f);
        assertEquals(4f, view.currentScaleFactor, 0.001f);
        // At scale 4 the picture is 1600 × 1200; the oversized pan is held at the edges, x at 0
        // and y at 300 - 1200 = -900.
        view.panBy(5000, -5000);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals(300f - 1200f, values[Matrix.MTRANS_Y], 0.001f);
        view.zoomTo(1);
        assertEquals(1f, view.currentScaleFactor, 0.001f);
        // a pinch may end below the fit: lifting the finger brings the fit back
        view.zoomTo(0.9f, 0, 0);
        // The up event lifts the finger, and settling lets the return to the fit scale complete.
        touch(MotionEvent.ACTION_UP, 0);
        settle();
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(1f, view.currentScaleFactor, 0.001f);
    }

    @Test
    public void doubleTapsStepUpToTheMaximumThenBackToTheFit() {
        // With a maximum of 4, the expected steps are 1 + 4/3 ≈ 2.333, then 4, then back to the
        // fit at 1.
        float[] scales = {1 + 4 / 3f, 4, 1};
        for (int i = 0; i < scales.length; i++) {
            // Rounds start a second apart so no tap pairs with one from the round before; within a
            // round the two taps are 100 ms apart.
            long time = 1000 * (i + 1);
            touch(MotionEvent.ACTION_DOWN, time);
            touch(MotionEvent.ACTION_UP, time + 10);
            touch(MotionEvent.ACTION_DOWN, time + 100);
            touch(MotionEvent.ACTION_UP, time + 110);
            settle();
            assertEquals(scales[i], view.getScale(), 0.001f);
            assertEquals(scales[i], view.currentScaleFactor, 0.001f);
        }
    }
}
