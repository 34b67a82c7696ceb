package unnamed;

import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;

/**
 * Pooled record of flag bits and callbacks. The combined constants are bit unions: PRE_AND_POST
 * (12) = PRE|POST, POST_PENDING (14) = 2|PRE|POST, FINISHED (3) = ADD|2. Bit 2 has no name of its
 * own because CallbackTracker never sets it; FINISHED and POST_PENDING are named after the
 * CallbackTracker.dispatch outcome each one selects.
 */
public final class ActionEntry {
    public static final int ADD = 1;
    public static final int FINISHED = 3;
    public static final int PRE = 4;
    public static final int POST = 8;
    public static final int POST_PENDING = 14;
    static final int PRE_AND_POST = 12;
    public int flags;
    public RecyclerView.ItemAnimator.ItemHolderInfo preCallback;
    RecyclerView.ItemAnimator.ItemHolderInfo postCallback;
    static Pools.Pool pool = new Pools.SimplePool(20);

    private ActionEntry() {
    }

    public static ActionEntry obtain() {
        ActionEntry pop = (ActionEntry) pool.acquire();
        // A new instance is created whenever the pool yields nothing.
        return pop == null ? new ActionEntry() : pop;
    }

    static void recycle(ActionEntry entry) {
        // Resets every field so a reused entry starts with flags 0 and no callbacks.
        entry.flags = 0;
        entry.preCallback = null;
        entry.postCallback = null;
        pool.release(entry);
    }

    public static void clearPool() {
        // Drains the pool by acquiring until it returns null.
        while (pool.acquire() != null) {
        }
    }
}
