package br.com.ralvofen.picturesprotectorlimited.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose content is drawn upside down; the camera screen shows it when the device is
 * turned by 180 degrees.
 */
public class TextView180 extends TextView {

    public TextView180(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
