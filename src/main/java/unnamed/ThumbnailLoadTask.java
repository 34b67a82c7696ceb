/*
 * Loads one request's thumbnail and posts a BitmapDisplayTask to the loader's handler for display.
 * Staleness is checked before and after the load, so a view remapped to another album during the
 * decode gets neither work nor an outdated image.
 */
package unnamed;

import android.graphics.Bitmap;

import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

/**
 * Load a bitmap in Thread
 */
public final class ThumbnailLoadTask implements Runnable {
    final ImageLoader loader;
    ThumbnailRequest request;

    public ThumbnailLoadTask(ImageLoader loader, ThumbnailRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            if (this.loader.isRequestStale(request)) {
                return;
            }

            Bitmap bitmap;
            bitmap = request.album.loadBitmapThumbnail(true, true, true);
            if (loader.isRequestStale(request)) {
                return;
            }
            BitmapDisplayTask displayBitmapTask = new BitmapDisplayTask(loader, bitmap, request);
            loader.handler.post(displayBitmapTask);
        } catch (Exception e) {
            LogUtil.error(e);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
