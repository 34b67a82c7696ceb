package br.com.ralvofen.picturesprotectorlimited.component;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Draws the text of a view that measures with width and height swapped, turned by 90 degrees
 * (reading downwards) or 270 degrees (reading upwards) so that it fills the view.
 */
final class QuarterTurn {

    static void draw(TextView view, Canvas canvas, int degrees) {
        TextPaint paint = view.getPaint();
        paint.setColor(view.getCurrentTextColor());
        paint.drawableState = view.getDrawableState();
        canvas.save();
        if (degrees == 90) {
            canvas.translate(view.getWidth(), 0);
        } else {
            canvas.translate(0, view.getHeight());
        }
        canvas.rotate(degrees);
        canvas.translate(view.getCompoundPaddingLeft(), view.getExtendedPaddingTop());
        view.getLayout().draw(canvas);
        canvas.restore();
    }
}
