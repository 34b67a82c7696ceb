package br.com.ralvofen.picturesprotectorlimited.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose content is drawn turned 270 degrees clockwise, as the camera screen turns its icons
 * for a device rotation of 270; it measures with width and height swapped.
 */
public class TextView270 extends TextView {

    public TextView270(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        QuarterTurn.draw(this, canvas, 270);
    }
}
