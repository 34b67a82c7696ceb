/*
 * Checks that TextView90, TextView270, Chronometer90 and Chronometer270 measure like a plain
 * TextView turned a quarter: the plain view gets width 200 exactly and height at most 400, and
 * each turned view gets the swapped specs with the same text and padding. Each must report the
 * plain view's height as its width and the plain view's width as its height.
 */
package br.com.ralvofen.picturesprotectorlimited.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotatedViewsTest {

    @Test
    public void quarterTurnedViewsMeasureWithWidthAndHeightSwapped() {
        Context context = RuntimeEnvironment.getApplication();
        TextView plain = new TextView(context);
        TextView[] turned = {new TextView90(context, null), new TextView270(context, null),
                new Chronometer90(context, null), new Chronometer270(context, null)};
        plain.setText("   12/30");
        // Padding differs on all four sides, so a swap that pairs the wrong sides changes the
        // measured size.
        plain.setPadding(1, 2, 3, 4);
        plain.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
        for (TextView view : turned) {
            view.setText("   12/30");
            view.setPadding(1, 2, 3, 4);
            view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
            assertEquals(plain.getMeasuredHeight(), view.getMeasuredWidth());
            assertEquals(plain.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }
}
