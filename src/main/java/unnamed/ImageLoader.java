package unnamed;

import android.os.Handler;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manage load of thumbnails on a pool of threads.
 */
public final class ImageLoader {
    /**
     * Maps each ImageView to the album id it currently shows. Weak keys let discarded views drop
     * out, and the synchronized wrapper is needed because pool threads read it.
     */
    public Map viewIdMap = Collections.synchronizedMap(new WeakHashMap());
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so display tasks run
     * on that thread.
     */
    Handler handler = new Handler();
    public ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Check if the request no longer matches the file mapped to its image view
     * @param request an imageView request
     * @return true if the image view is mapped to no file or to another file, else false
     */
    final boolean isRequestStale(ThumbnailRequest request) {
        String mappedViewId = (String)viewIdMap.get(request.imageView);
        // Stale means the view has been remapped to another album, or is no longer mapped, since
        // the request was made.
        return mappedViewId == null || !mappedViewId.equals(request.album.getId());
    }
}
