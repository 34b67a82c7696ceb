/*
 * Holds decoded bitmaps in memory under string keys, capped at a quarter of the heap limit.
 * putBitmap keeps a running byte total and evicts from the least recently accessed end. getBitmap
 * reads through the access-ordered map, which also refreshes that entry's recency.
 */
package unnamed;

import android.graphics.Bitmap;

import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapMemoryCache {
    /**
     * Access order (third argument true) makes iteration start at the entry least recently read or
     * written, and the eviction loop relies on that.
     */
    public Map cache = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5F, true));
    public long currentSize = 0L;
    private long maxSize = 1000000L;

    public BitmapMemoryCache() {
        // Replaces the initial limit; a 256 MB heap limit gives 64 MB.
        this.maxSize = Runtime.getRuntime().maxMemory() / 4L;
    }

    private static long bitmapSize(Bitmap bitmap) {
        // Bytes held by the pixels: a 100x100 ARGB_8888 bitmap has 400 row bytes, so 40,000.
        return bitmap == null ? 0L : bitmap.getRowBytes() * bitmap.getHeight();
    }

    public final Bitmap getBitmap(String key) {
        Bitmap bitmap;
        try {
            if (!this.cache.containsKey(key)) {
                bitmap = null;
            } else {
                bitmap = (Bitmap) this.cache.get(key);
            }
        } catch (NullPointerException ex) {
            LogUtil.error(ex);
            bitmap = null;
        }

        return bitmap;
    }

    public final void putBitmap(String key, Bitmap bitmap) {
        try {
            if (this.cache.containsKey(key)) {
                // The replaced bitmap is subtracted first so the total never counts one key twice.
                this.currentSize -= bitmapSize((Bitmap) this.cache.get(key));
            }

            if (bitmap == null) {
                this.cache.remove(key);
            } else {
                this.cache.put(key, bitmap);
                this.currentSize += bitmapSize(bitmap);
                if (this.currentSize > this.maxSize) {
                    // Evict least recently used entries until the cache fits again
                    Iterator iterator = this.cache.entrySet().iterator();

                    // The new entry sits last, so a bitmap larger than the whole limit is evicted
                    // as well and the cache ends empty.
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        this.currentSize -= bitmapSize((Bitmap) entry.getValue());
                        iterator.remove();
                        if (this.currentSize <= this.maxSize) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.error(ex);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }
}
