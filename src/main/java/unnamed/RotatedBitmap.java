/*
 * Pairs a bitmap with a rotation in degrees and works out the width and height it covers when
 * drawn rotated. setBitmap records the raw size and recomputes the display size, so a rotation
 * changed later needs a call to updateBounds.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap {
    public Bitmap bitmap;
    public int displayHeight;
    public int displayWidth;
    public int height;
    public int rotation;
    public int width;

    public RotatedBitmap(final Bitmap bitmap, final int rotation) {
        // Java's remainder keeps the sign, so 450 is stored as 90 and -90 stays -90.
        this.rotation = rotation % 360;
        this.setBitmap(bitmap);
    }

    public final int getRotation() {
        return this.rotation % 360;
    }

    public final void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.updateBounds();
        }
    }

    public final void updateBounds() {
        final Matrix matrix = new Matrix();
        matrix.preTranslate(-this.width / 2, -this.height / 2);
        matrix.postRotate(this.rotation);
        matrix.postTranslate(this.width / 2, this.width / 2);
        final RectF rectF = new RectF(0.0f, 0.0f, this.width, this.height);
        matrix.mapRect(rectF);
        // mapRect yields the axis-aligned box of the rotated rectangle, and the translations do
        // not change its size. For example, 400x300 rotated by 90 gives 300x400, and the int cast
        // drops any fraction.
        this.displayWidth = (int)rectF.width();
        this.displayHeight = (int)rectF.height();
    }
}
