/*
 * Applies a finished thumbnail load to its image view. It does nothing if the loader no longer
 * maps that view to the request's album, so a recycled view keeps its newer image. Otherwise it
 * hides the progress bar and shows the bitmap, or, when the bitmap is null, a warning or an empty
 * placeholder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.ralvofen.picturesprotectorlimited.R;

final class BitmapDisplayTask implements Runnable {
    final ImageLoader loader;

    Bitmap bitmap;
    ThumbnailRequest request;

    public BitmapDisplayTask(ImageLoader loader, Bitmap bitmap, ThumbnailRequest request) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.request = request;
    }

    @Override
    public final void run() {
        if(!loader.isRequestStale(request)) {
            request.progressBar.setVisibility(View.GONE);
            request.imageView.setVisibility(View.VISIBLE);
            if(bitmap == null) {
                if (request.album.isInvalidKey()) {
                    request.imageView.setImageResource(R.drawable.warn);
                } else {
                    request.imageView.setImageResource(R.drawable.empty_photo);
                }
            } else {
                request.imageView.setImageBitmap(bitmap);
                // Only the bitmap case fixes the view at 500 by 500 pixels with center crop; the
                // placeholder cases leave its size and scale type as they were.
                ViewGroup.LayoutParams layoutParams = request.imageView.getLayoutParams();
                layoutParams.width = 500;
                layoutParams.height = 500;
                request.imageView.setLayoutParams(layoutParams);
                request.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
}
